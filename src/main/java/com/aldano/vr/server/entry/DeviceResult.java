package com.aldano.vr.server.entry;

import java.util.List;

/**
 * The devices a user can choose from and the one chosen (user/user_device).
 */
public class DeviceResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private List<Device> deviceList;
        /**
         * Null when the user has not chosen a device.
         */
        private UserDevice userDevice;

        public List<Device> getDeviceList() {
            return deviceList;
        }

        public UserDevice getUserDevice() {
            return userDevice;
        }

        public static class Device {
            private int did;
            private String dname;
            /**
             * Client-side selection.
             */
            public transient boolean isChecked;

            public int getDid() {
                return did;
            }

            public String getDname() {
                return dname;
            }
        }

        public static class UserDevice {
            private int deviceId;

            public int getDeviceId() {
                return deviceId;
            }
        }
    }
}
