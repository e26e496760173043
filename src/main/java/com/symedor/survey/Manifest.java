/*
 * Declares the custom push-receive permission name as a string constant.
 */
package com.symedor.survey;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.symedor.survey.permission.MIPUSH_RECEIVE";
    }
}
