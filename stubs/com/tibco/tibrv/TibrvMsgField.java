// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvMsgField (the real one cannot be had here):
// one field of a message: name, id, wire type code and value.
package com.tibco.tibrv;

public class TibrvMsgField {

    public String name;
    public int id;
    public Object data;
    public short type;

    TibrvMsgField(String name, int id, Object data, short type) {
        this.name = name;
        this.id = id;
        this.data = data;
        this.type = type;
    }
}
