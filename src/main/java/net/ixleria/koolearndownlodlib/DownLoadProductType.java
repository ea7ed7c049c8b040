/*
 * Download product kinds, each carrying a fixed integer code from 0 to 4 in declaration order.
 */
package net.ixleria.koolearndownlodlib;

import java.io.Serializable;

public enum DownLoadProductType implements Serializable {
    IXLERIA(0),
    SHARK_KAOYAN(1),
    SHARK_GAOKAO(2),
    CHUGUO_YASI(3),
    CHUGUO_TUOFU(4);

    public int value;

    DownLoadProductType(int value) {
        this.value = value;
    }


}
