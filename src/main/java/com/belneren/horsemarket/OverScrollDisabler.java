/*
 * Switches off overscroll on any view by looking up and calling setOverScrollMode through
 * reflection, so the call compiles and runs even where that method is not available. getMethod
 * also finds inherited public methods. A missing method or a failed call is swallowed, leaving the
 * view unchanged.
 */
package com.belneren.horsemarket;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OverScrollDisabler{

    /**
     * Same value as the platform constant View.OVER_SCROLL_NEVER.
     */
    public static int OVER_SCROLL_NEVER = 2;

    public static void disableOverScroll(View scrollView) {
        try {
            Method method = scrollView.getClass().getMethod("setOverScrollMode", new Class[] { int.class });
            if (method != null) {
                try {
                    method.invoke(scrollView, OVER_SCROLL_NEVER);
                //Ignoring
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                }
            }
        //Ignoring
        } catch (NoSuchMethodException e) {
        } 
    }

}
