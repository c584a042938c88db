package com.gardavik.dimmer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ajustes_menu_icon=0x7f020000;
        public static final int boton_exit=0x7f020001;
        public static final int boton_exit_off=0x7f020002;
        public static final int boton_off=0x7f020003;
        public static final int connect_menu_icon=0x7f020004;
        public static final int fondo=0x7f020005;
        public static final int fondo_off=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int puntito=0x7f020008;
        public static final int puntito_off=0x7f020009;
        public static final int rueda=0x7f02000a;
        public static final int rueda_off=0x7f02000b;
    }
    public static final class id {
        public static final int btnCambiarName=0x7f070003;
        public static final int btnCambiarPin=0x7f070002;
        public static final int btnCancelar=0x7f07000a;
        public static final int btnConfirmacionCambiarName=0x7f070009;
        public static final int btnConfirmacionCambiarPin=0x7f07000c;
        public static final int btnExit=0x7f070010;
        public static final int checkBoxAutoconectar=0x7f070005;
        public static final int editTextNewName=0x7f070008;
        public static final int editTextNewPin=0x7f07000b;
        public static final int mainLinearLayout=0x7f07000d;
        public static final int menu_ajustes=0x7f070016;
        public static final int menu_conectar=0x7f070015;
        public static final int menu_settings_disp=0x7f070014;
        public static final int paired_devices=0x7f070013;
        public static final int title_paired_devices=0x7f070012;
        public static final int txtDirWeb=0x7f070007;
        public static final int txtHWFW=0x7f070001;
        public static final int txtModelo=0x7f070000;
        public static final int txtNombreDisp=0x7f07000e;
        public static final int txtSelector=0x7f070011;
        public static final int txtVersionSW=0x7f070006;
        public static final int txtViewAutoconectar=0x7f070004;
        public static final int viewSelector=0x7f07000f;
    }
    public static final class layout {
        public static final int activity_ajustes=0x7f030000;
        public static final int activity_cambiar_name=0x7f030001;
        public static final int activity_cambiar_pin=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int device_list=0x7f030004;
        public static final int device_name=0x7f030005;
    }
    public static final class menu {
        public static final int activity_selector=0x7f060000;
        public static final int menu_main=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int buscar_disp=0x7f040007;
        public static final int button_scan=0x7f04000d;
        public static final int cambiar_nombre=0x7f04000f;
        public static final int cambiar_pin=0x7f04000e;
        public static final int contentDescriptionImg=0x7f040003;
        public static final int desconectado=0x7f040008;
        public static final int descr_rueda_de_fondo=0x7f040012;
        public static final int direccion_web=0x7f040015;
        public static final int key_pref_buscar_disp=0x7f040006;
        public static final int menu_ajustes=0x7f040002;
        public static final int menu_conectar=0x7f040001;
        public static final int menu_settings_disp=0x7f040004;
        public static final int none_paired=0x7f04000a;
        public static final int realizar_test=0x7f040010;
        public static final int select_device=0x7f040009;
        public static final int str_check_box_autoconectar=0x7f040011;
        public static final int title_activity_selector=0x7f040005;
        public static final int title_other_devices=0x7f04000c;
        public static final int title_paired_devices=0x7f04000b;
        public static final int txt_inicial=0x7f040013;
        public static final int version_sw=0x7f040014;
    }
    public static final class style {
        public static final int FullHeightDialog=0x7f050000;
    }
}
