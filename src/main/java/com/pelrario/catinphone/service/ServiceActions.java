package com.pelrario.catinphone.service;

/**
 * intent actions for starting and stopping the prank services
 */
public class ServiceActions {

    /**
     * Both services compare intent actions against these strings, so anything that sends a start
     * or stop must use them.
     */
    public static String startAction = "com.pelrario.catinphone.service.action.startforeground";
    public static String stopAction = "com.pelrario.catinphone.service.action.stopforeground";
}
