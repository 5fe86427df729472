/*
 * Three boolean flags that start false and can only be set, never cleared. Every access is
 * synchronized, so a flag set on one thread is seen by later reads on any other thread.
 */
package com.dralatec.bf8.videoedit.utils.audio;

public class StateFlags {
    private boolean flagOne=false;
    private boolean flagTwo=false;
    private boolean flagThree=false;

    public synchronized void setFlagOne(){
        flagOne=true;
    }

    public synchronized boolean isFlagOne(){
        return flagOne;
    }

    public synchronized void setFlagTwo(){
        flagTwo=true;
    }

    public synchronized boolean isFlagTwo(){
        return flagTwo;
    }

    public synchronized void setFlagThree(){
        flagThree=true;
    }

    public synchronized boolean isFlagThree(){
        return flagThree;
    }
}
