package oracle.mgw.common;

/**
 * Identifier readable as bytes or text; equals is redeclared as part of the contract.
 */
public interface MessageID
{
  public byte[] getIDAsBytes();

  public String getIDAsString();

  public boolean equals(Object other);
}
