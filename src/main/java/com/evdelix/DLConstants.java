/*
 * Holds constants shared by the update flow.
 */
package com.evdelix;

public class DLConstants {

    /**
     * 服务端下发的更新等级
     */
    public enum UpdateLevel {
        OFF(0),//关闭更新
        NEW_VERSION(1),//有新版本，可取消
        FOCUS(2);//强制更新

        /**
         * Numeric level code, from 0 to 2, that matches each constant.
         */
        public final int value;

        UpdateLevel(int value) {
            this.value = value;
        }
    }
}
