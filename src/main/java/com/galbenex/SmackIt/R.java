package com.galbenex.SmackIt;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int secondaryTextColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class drawable {
        public static final int angel_texture=0x7f020000;
        public static final int desert_texture=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int martian_texture=0x7f020003;
        public static final int menu_texture=0x7f020004;
        public static final int mole_texture=0x7f020005;
        public static final int test=0x7f020006;
    }
    public static final class id {
        public static final int ad=0x7f060002;
        public static final int glsurfaceview=0x7f060004;
        public static final int lunar=0x7f060000;
        public static final int test=0x7f060003;
        public static final int text=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int smackit_layout=0x7f030001;
        public static final int surface_view_overlay=0x7f030002;
    }
    public static final class raw {
        public static final int circus=0x7f040000;
        public static final int hit2=0x7f040001;
        public static final int hit3=0x7f040002;
        public static final int hit4=0x7f040003;
        public static final int hitplane=0x7f040004;
        public static final int missed1=0x7f040005;
        public static final int pyramids=0x7f040006;
        public static final int rag=0x7f040007;
        public static final int space=0x7f040008;
        public static final int tabac=0x7f040009;
        public static final int timewarning2=0x7f04000a;
        public static final int unspeakable=0x7f04000b;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int smackit_layout_text_text=0x7f050002;
    }
    public static final class styleable {
        /** Attributes that can be used with an AdView. */
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
