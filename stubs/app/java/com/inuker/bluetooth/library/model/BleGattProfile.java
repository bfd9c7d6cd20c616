// Replaces the BLE library com.inuker.bluetooth.library (not served by any registry): only the members the app calls.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService s : gattServices) {
            services.add(new BleGattService(s));
        }
    }

    public List<BleGattService> getServices() {
        return services;
    }

    public static class BleGattService {
        private final java.util.UUID uuid;
        private final List<BleGattCharacter> characters = new ArrayList<>();

        BleGattService(BluetoothGattService service) {
            uuid = service.getUuid();
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                characters.add(new BleGattCharacter(c.getUuid(), c.getProperties()));
            }
        }

        public java.util.UUID getUUID() { return uuid; }

        public List<BleGattCharacter> getCharacters() { return characters; }
    }

    public static class BleGattCharacter {
        private final java.util.UUID uuid;
        private final int property;

        BleGattCharacter(java.util.UUID uuid, int property) {
            this.uuid = uuid;
            this.property = property;
        }

        public java.util.UUID getUuid() { return uuid; }

        public int getProperty() { return property; }
    }
}
