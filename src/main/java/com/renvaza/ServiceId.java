/*
 * Pairs a service name with a function name; RPCCompletion callbacks in Hydra receive one to
 * identify the call.
 */
package com.renvaza;

public class ServiceId {
    private String serviceName;
    private String functionName;

    public ServiceId(String serviceName, String functionName) {
        this.serviceName = serviceName;
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String toString() {
        // Either name may be null and then prints as null.
        return "ServiceId{" +
                "serviceName: " + serviceName +
                ", functionName: " + functionName +
                '}';
    }
}
