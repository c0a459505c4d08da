package oracle.mgw.engine;

/**
 * The SchRet stores the return value from the schedule manager to the 
 * job thread. It contains the job object and an action indicator to
 * inform the job thread what to do. 
 */
public class SchRet {
    // returned job
    protected JobData   schJob;

    // the action code to inform the job thread
    protected int       action;    

    /* action enumerations for schedule manager */
    /* schedule manager just informs dequeueing thread to clean */
    /* the job object in the queue */
    public static final int SCH_CLEANING =    1;    

    /* schedule manager just informs recovering thread to handle that job */
    public static final int SCH_RECOVERING = 2;    

    /* schedule manager just informs dequeueing thread to dequeue that job */
    public static final int SCH_DEQUEUEING = 3;    

    /* schedule manager tells that elected thread to handle that job */
    /* it will either dequeue or if it is a schedule job, it will just do a subscribe */
    public static final int SCH_SUBSCRIBING = 4;    

    /**
     * act should be one of the SCH_ codes 1 to 4; the value is stored unchecked.
     */
    public SchRet(JobData job, int act) {
        schJob = job;
        action = act;
    }


}
