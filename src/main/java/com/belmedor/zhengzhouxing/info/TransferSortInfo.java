/*
 * Pairs an int with a string and orders instances by the int alone; compare reduces the difference
 * to -1, 0 or 1, and toString joins the two values with no separator.
 */
package com.belmedor.zhengzhouxing.info;

import java.io.Serializable;
import java.util.Comparator;

public class TransferSortInfo implements Serializable, Comparator<TransferSortInfo> {
    private static final long serialVersionUID = 1L;

    public int valueInt;
    public String valueString;

    public TransferSortInfo() {

    }

    public TransferSortInfo(int valueInt, String valueString) {
        this.valueInt = valueInt;
        this.valueString = valueString;
    }

    @Override
    public String toString() {
        return String.valueOf(valueInt) + valueString;
    }


    /**
     * Example: 5 against 3 gives 1 and 3 against 3 gives 0; valueString never affects the order.
     */
    @Override
    public int compare(TransferSortInfo o1, TransferSortInfo o2) {
        int eq = o1.valueInt - o2.valueInt;
        if (eq > 0)
            return 1;
        else if (eq == 0)
            return 0;
        else
            return -1;
    }

}
