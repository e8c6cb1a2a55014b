package com.quasarel.wifiinfoclassic;

/**
 * Thread-derivative that carries a name given at construction
 */
public class NamedThread extends Thread {

    /**
     * Separate from Thread.getName(); super() gives the thread a default name, so getName() does
     * not return this value.
     */
    private String name;

    /*
     *  Constructor
     */
    public NamedThread(String name) {
        super();
        this.name = name;
    }

    /*
     * Get the name given at construction
     */
    public String getThreadName() {
        return name;
    }
}
