package com.rennotra.pdfcompressor;

public final class R {
    public static final class string {
        public static int app_name = 2131296259;
        private string() {}
    }
    public static final class style {
        public static int Theme_PDFCompressor = 2131361801;
        private style() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        private mipmap() {}
    }
    private R() {}
}
