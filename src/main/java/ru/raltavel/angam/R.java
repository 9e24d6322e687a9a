package ru.raltavel.angam;

public final class R {

    public static final class drawable {
        public static final int logo=0x7f05002c;
        public static final int logo_frame1=0x7f05002d;
        public static final int logo_frame2=0x7f05002e;
    }
    public static final class id {
        public static final int logo=0x7f06002d;
    }
    public static final class layout {
        public static final int loading=0x7f08000b;
    }
    public static final class raw {
        public static final int particles2d_glsl=0x7f090000;
        public static final int particles3d_glsl=0x7f090001;
        public static final int phong_d2_glsl=0x7f090002;
        public static final int phong_d2n_glsl=0x7f090003;
        public static final int phong_d2s_glsl=0x7f090004;
        public static final int phong_d2sn_glsl=0x7f090005;
        public static final int phong_d_glsl=0x7f090006;
        public static final int phong_de_glsl=0x7f090007;
        public static final int phong_dr_glsl=0x7f090008;
        public static final int phong_ds_glsl=0x7f090009;
        public static final int phong_dse_glsl=0x7f09000a;
        public static final int phong_dsn2_glsl=0x7f09000b;
        public static final int phong_dsn_glsl=0x7f09000c;
        public static final int phong_dsr_glsl=0x7f09000d;
        public static final int ribbontrail_glsl=0x7f09000e;
        public static final int screenquad2_glsl=0x7f09000f;
        public static final int screenquad_glsl=0x7f090010;
        public static final int shadeless2_glsl=0x7f090011;
        public static final int shadeless_glsl=0x7f090012;
        public static final int shadeless_r_glsl=0x7f090013;
        public static final int skybox_glsl=0x7f090014;
    }
    public static final class string {
        public static final int button_no=0x7f0a0005;
        public static final int button_ok=0x7f0a0006;
        public static final int button_yes=0x7f0a0009;
        public static final int message_account_not_found=0x7f0a0024;
        public static final int message_authentication_error=0x7f0a0025;
        public static final int message_connection_error=0x7f0a0028;
        public static final int message_server_error=0x7f0a0037;
        public static final int progress_authenticating=0x7f0a0047;
        public static final int title_select_account=0x7f0a0068;
    }
}
