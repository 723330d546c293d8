/*
 * Serializable holder for one wait estimate in public fields: a time text, a line number, two
 * minute counts and a direction string.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;

public class BusWaitTime implements Serializable {
    private static final long serialVersionUID = 1L;
    public String time;
    public String lineNo;
    public int minutes;
    public int min;
    public String updown;
}
