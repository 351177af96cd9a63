/*
 * Runs one AppAgent.sendMCDatas call for a batch on its own thread, so the caller does not wait on
 * the network. Any exception from the send is dropped.
 */
package com.obmerex.mandc.appAgent.handler;

import com.obmerex.mandc.appAgent.object.AppAgent;

import java.util.Vector;

public class MCDataProcThread implements Runnable
{
    private String          objectType   = null;
    private String          objectName   = null;
    private Vector          datas        = null;
    public Thread           curThread    = null;
    public String           reqType      = null;
   
    public String           taskId       = null;
    
    public MCDataProcThread()
    {}

    public MCDataProcThread(String objectType,String objectName,String taskId, String reqType, Vector datas)
    {
        this.objectType = objectType;
        this.objectName = objectName;
        this.reqType = reqType;
        this.taskId = taskId;
        this.datas = datas;
        
    }

    public void run()
    {
        try
        {
            AppAgent.sendMCDatas(objectType,objectName,taskId, reqType, datas);
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                // curThread is set by the creator before start. It is interrupted once the send
                // ends, and any failure here, including a null curThread, is ignored.
                curThread.interrupt();
            }
            catch (Exception ee)
            {

            }
        }
    }
}
