package oracle.mgw.engine;

import oracle.mgw.common.MgwLog;

/**
 * The ManagedThr class is an abstract superclass for
 * threads which are capable of being shutdown gracefully by
 * subclasses.
**/
public abstract class ManagedThr extends Thread
{
  public ManagedThr(String name)
  {
    super(name);
    // Daemon, so a thread still running does not keep the JVM from exiting.
    setDaemon(true);
    logger = MgwLog.getMgwLogger();
  }


  /**
   * This method shuts down the thread by first sending it a stop signal and causing
   * it to terminate gracefully.  If the thread is forced to terminate, its
   * forceStop method is invoked.
   *
   * @param msecsToWait number of milliseconds to wait before forcing a stop
  **/
  public void stopThread(int msecsToWait)
  {
    // Waits up to msecsToWait for run to finish, then calls forceStop and waits up to one more
    // second. It returns even if the thread is still alive. A value of 0 waits without limit, and
    // a negative value throws IllegalArgumentException.
    synchronized(syncObj) {
      stop = true;
 
      if (! done) {
        try
        {
            syncObj.wait(msecsToWait);
        }
        catch (InterruptedException e) {}
      }
      
      if (! done) {
        // forceStop runs while syncObj is held, so it must not wait for the thread to end: run's
        // finally needs syncObj to set done.
        forceStop();         
        try 
        {
            syncObj.wait(1000);
        } 
        catch (InterruptedException ie) {}
      }
    }
  }


  /**
   * This method implements the thread's run loop and is called by Thread.run().
   * It catches and logs any Throwable that propagates from myRun(), exits its
   * run loop, and then notifies any waiting threads.
  **/
  public void run()
  {
    try {
      myRun();    
    } catch (Throwable thr)
    {
      logger.exception("Agent", thr);
    } finally {
      synchronized(syncObj) {
        // Set in finally so stopThread stops waiting even when myRun throws.
        done = true;
        syncObj.notifyAll();
      }
    }
  }


  /**
   * This method determines whether the thread should terminate.
   * 
   * @return value of stop flag
  **/
  public boolean getStop()
  {
    boolean stop;
    
    
    // get the value of the stop flag
    synchronized(syncObj){
      stop = this.stop;
    }
    
    return stop;
  }


  /**
   * This method provides the implementation for the thread and is called
   * by its run method.
  **/
  protected abstract void myRun();

  
  /**
   * This method is called when the thread hasn't terminated at the end of 
   * a stop timeout interval.  It should close sockets, etc., to force myRun()
   * to exit. 
  **/
  protected abstract void forceStop();
  
  
  /** thread synchronization object */
  private Object syncObj = new Object();

  
   /** True if thread is supposed to stop. */
  private boolean stop = false;
  
  
  /** True if run has terminated. */
  private boolean done = false;

    
  /** an instance of MgwLog for logging messages **/
  private MgwLog logger;
 
}
