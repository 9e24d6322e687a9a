package ru.raltavel.anogl;

public final class R {
	public static final class raw {
		public static final int particles2d_glsl=2131296256;
		public static final int particles3d_glsl=2131296257;
		public static final int phong_d2_glsl=2131296258;
		public static final int phong_d2n_glsl=2131296259;
		public static final int phong_d2s_glsl=2131296260;
		public static final int phong_d2sn_glsl=2131296261;
		public static final int phong_d_glsl=2131296262;
		public static final int phong_de_glsl=2131296263;
		public static final int phong_dr_glsl=2131296264;
		public static final int phong_ds_glsl=2131296265;
		public static final int phong_dse_glsl=2131296266;
		public static final int phong_dsn2_glsl=2131296267;
		public static final int phong_dsn_glsl=2131296268;
		public static final int phong_dsr_glsl=2131296269;
		public static final int ribbontrail_glsl=2131296270;
		public static final int screenquad2_glsl=2131296271;
		public static final int screenquad_glsl=2131296272;
		public static final int shadeless2_glsl=2131296273;
		public static final int shadeless_glsl=2131296274;
		public static final int shadeless_r_glsl=2131296275;
		public static final int skybox_glsl=2131296276;
	}
}
