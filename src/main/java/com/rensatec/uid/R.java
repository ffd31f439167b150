package com.rensatec.uid;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_account = 0x7f0800ff;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f10001c;
        public static final int bbva_account_label = 0x7f10001f;
        public static final int bbva_account_type = 0x7f100020;
        public static final int bbva_package_name_prefix = 0x7f100021;
    }

    public static final class xml {
        private xml() {
        }

        public static final int authenticator = 0x7f130001;
    }
}
