package it.dramefen.library;

public final class R {
    private R() {}

    public static final class string {
        
        private string() {}

        public static final int app_name = 0x7f0e0028;

        public static final int define_qrcardparsing = 0x7f0e0043;

        public static final int library_qrcardparsing_author = 0x7f0e004f;

        public static final int library_qrcardparsing_authorWebsite = 0x7f0e0050;

        public static final int library_qrcardparsing_classPath = 0x7f0e0051;

        public static final int library_qrcardparsing_isOpenSource = 0x7f0e0052;

        public static final int library_qrcardparsing_libraryDescription = 0x7f0e0053;

        public static final int library_qrcardparsing_libraryName = 0x7f0e0054;

        public static final int library_qrcardparsing_libraryVersion = 0x7f0e0055;

        public static final int library_qrcardparsing_libraryWebsite = 0x7f0e0056;

        public static final int library_qrcardparsing_licenseId = 0x7f0e0057;

        public static final int library_qrcardparsing_repositoryLink = 0x7f0e0058;
    }
}
