// Stand-in for Honor WearKit (not served here): a message to or from the wearable.
package com.hihonor.mcs.fitness.wear.api.p2p;

import java.io.File;

public class Message {
    private final byte[] data;
    private final File file;
    private final int type;

    private Message(Builder b) {
        this.data = b.data;
        this.file = b.file;
        this.type = b.type;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    public static class Builder {
        private byte[] data;
        private File file;
        private int type;

        public Builder setPayload(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setPayload(File file) {
            this.file = file;
            return this;
        }

        public Builder setMessageType(int type) {
            this.type = type;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }
}
