// Stand-in for the platform's M&C plug-in interface, not the platform's code: the calls the host makes.
package com.obmerex.mandc4ctp.plugin;

public interface MCInterface {
    void registObjectDescriptor(String objectType, String objectName, String objectDesc);

    void appendMCData(String objectType, String objectName, Object checkData, Object mcdata);

    void mcEnd(String objectType, String objectName);
}
