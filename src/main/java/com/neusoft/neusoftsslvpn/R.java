package com.neusoft.neusoftsslvpn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class attr {
        /**  attrs for RippleBackground 
         */
        public static final int rb_color=0x7f010000;
        public static final int rb_duration=0x7f010003;
        public static final int rb_radius=0x7f010002;
        public static final int rb_rippleAmount=0x7f010004;
        public static final int rb_scale=0x7f010005;
        public static final int rb_strokeWidth=0x7f010001;
        public static final int rb_type=0x7f010006;
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int blackblue=0x7f05000c;
        public static final int blue=0x7f05000a;
        public static final int deepgray=0x7f050010;
        public static final int deepwhite=0x7f050008;
        public static final int deepwhite2=0x7f050009;
        public static final int gray=0x7f05000e;
        public static final int home_client_bg=0x7f050002;
        public static final int image_btn=0x7f050003;
        public static final int img_blue=0x7f050006;
        public static final int lightgray=0x7f05000f;
        public static final int neu_blue=0x7f050017;
        public static final int neu_bottomgray=0x7f05001c;
        public static final int neu_lightblue=0x7f050018;
        public static final int neu_lighterblue=0x7f050019;
        public static final int neu_linegray=0x7f05001d;
        public static final int neu_textblue=0x7f05001a;
        public static final int neu_textlightgray=0x7f05001b;
        public static final int purple=0x7f05000d;
        public static final int radiubtnStyle1_default=0x7f050011;
        public static final int radiubtnStyle1_pressed=0x7f050012;
        public static final int radiubtnStyle2_default=0x7f050013;
        public static final int radiubtnStyle2_pressed=0x7f050014;
        public static final int radiubtnStyle3_default=0x7f050015;
        public static final int radiubtnStyle3_pressed=0x7f050016;
        public static final int red=0x7f05000b;
        public static final int rippelColor=0x7f050007;
        public static final int select=0x7f050005;
        public static final int selected=0x7f050004;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int hintTXT=0x7f060004;
        public static final int rippleRadius=0x7f060003;
        public static final int rippleStrokeWidth=0x7f060002;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int about_btn_bg=0x7f020001;
        public static final int about_logo=0x7f020002;
        public static final int about_select=0x7f020003;
        public static final int arrow=0x7f020004;
        public static final int arrow_black=0x7f020005;
        public static final int arrow_gray=0x7f020006;
        public static final int background=0x7f020007;
        public static final int btn_normal_bg=0x7f020008;
        public static final int btn_pressed_bg=0x7f020009;
        public static final int checkbox_normal=0x7f02000a;
        public static final int checkbox_normal_gray=0x7f02000b;
        public static final int checkbox_pressed=0x7f02000c;
        public static final int checkbox_pressed_gray=0x7f02000d;
        public static final int connect=0x7f02000e;
        public static final int connect_select=0x7f02000f;
        public static final int cornor_bg=0x7f020010;
        public static final int cornor_bottom_bg=0x7f020011;
        public static final int cornor_middle_bg=0x7f020012;
        public static final int cornor_top_bg=0x7f020013;
        public static final int group_down=0x7f020014;
        public static final int group_downbk=0x7f020015;
        public static final int group_up=0x7f020016;
        public static final int group_upbk=0x7f020017;
        public static final int home_btn_bg=0x7f020018;
        public static final int loading_bg=0x7f020019;
        public static final int logo=0x7f02001a;
        public static final int monitor=0x7f02001b;
        public static final int monitor_selected=0x7f02001c;
        public static final int my_checkbox=0x7f02001d;
        public static final int radiusbutton_style1=0x7f02001e;
        public static final int radiusbutton_style2=0x7f02001f;
        public static final int radiusbutton_style3=0x7f020020;
        public static final int setting=0x7f020021;
        public static final int setting_btn_bg=0x7f020022;
        public static final int setting_selected=0x7f020023;
        public static final int state_btn_bg=0x7f020024;
        public static final int text_item_bg=0x7f020025;
        public static final int text_item_bottom_bg=0x7f020026;
        public static final int text_item_top_bg=0x7f020027;
        public static final int title_img=0x7f020028;
    }
    public static final class id {
        public static final int LL_center=0x7f070032;
        public static final int LL_up=0x7f07002c;
        public static final int auto_launch=0x7f07001a;
        public static final int auto_reconnection=0x7f07001b;
        public static final int barcode=0x7f07001f;
        public static final int child_btn_del=0x7f070012;
        public static final int child_btn_sel=0x7f070013;
        public static final int child_text=0x7f070010;
        public static final int child_text_after=0x7f070011;
        public static final int client_connect_time=0x7f070037;
        public static final int client_ip=0x7f07003b;
        public static final int connListInfo=0x7f07002b;
        public static final int conn_lsv=0x7f070014;
        public static final int connect_btn_save=0x7f070033;
        public static final int connect_hint=0x7f070034;
        public static final int connect_name=0x7f07002e;
        public static final int connect_password=0x7f070031;
        public static final int connect_server=0x7f07002f;
        public static final int connect_username=0x7f070030;
        public static final int content=0x7f07000f;
        public static final int data_label=0x7f070042;
        public static final int data_receive=0x7f070047;
        public static final int data_sent=0x7f070045;
        public static final int dns=0x7f07003d;
        public static final int email_log=0x7f07001e;
        public static final int fillRipple=0x7f070029;
        public static final int frag1_edt_ll=0x7f07002d;
        public static final int frag4_account_num=0x7f070028;
        public static final int frag4_account_txt=0x7f070027;
        public static final int frag4_manual_pdf=0x7f070024;
        public static final int frag4_manual_txt=0x7f070023;
        public static final int frag4_site_str=0x7f070026;
        public static final int frag4_site_txt=0x7f070025;
        public static final int frag4_tel_num=0x7f070022;
        public static final int frag4_tel_txt=0x7f070021;
        public static final int group_color=0x7f070017;
        public static final int group_layout=0x7f070048;
        public static final int group_state_arrow=0x7f070016;
        public static final int group_title_txt=0x7f070015;
        public static final int id_tab1=0x7f070003;
        public static final int id_tab2=0x7f070006;
        public static final int id_tab3=0x7f070009;
        public static final int id_tab4=0x7f07000c;
        public static final int is_log=0x7f07001c;
        public static final int ll_segment_arrow=0x7f07003f;
        public static final int netSector=0x7f070040;
        public static final int segment_arrow=0x7f070041;
        public static final int segment_layout=0x7f07003e;
        public static final int segment_list=0x7f07004a;
        public static final int segment_list_layout=0x7f070049;
        public static final int server_ip=0x7f070039;
        public static final int setting_label=0x7f070018;
        public static final int setting_layout=0x7f070019;
        public static final int state_layout=0x7f070036;
        public static final int status_label=0x7f070035;
        public static final int status_layout_client_ip=0x7f07003a;
        public static final int status_layout_connect_server=0x7f070038;
        public static final int status_layout_data_sent=0x7f070044;
        public static final int status_layout_dns_content=0x7f07003c;
        public static final int status_layout_receive=0x7f070046;
        public static final int strokeRipple=0x7f07002a;
        public static final int support_label=0x7f07001d;
        public static final int tab1_img=0x7f070004;
        public static final int tab1_txt=0x7f070005;
        public static final int tab2_img=0x7f070007;
        public static final int tab2_txt=0x7f070008;
        public static final int tab3_img=0x7f07000a;
        public static final int tab3_txt=0x7f07000b;
        public static final int tab4_img=0x7f07000d;
        public static final int tab4_txt=0x7f07000e;
        public static final int titile_2=0x7f070043;
        public static final int title_img=0x7f07004b;
        public static final int title_img_arrow=0x7f070002;
        public static final int title_txt_list=0x7f070000;
        public static final int title_txt_vpn=0x7f070001;
        public static final int versioncode=0x7f070020;
        public static final int zhou_file_head=0x7f07004c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int bottom_layout=0x7f030001;
        public static final int child_layout=0x7f030002;
        public static final int child_s_layout=0x7f030003;
        public static final int connlist=0x7f030004;
        public static final int frag1layout=0x7f030005;
        public static final int frag2layout=0x7f030006;
        public static final int frag3layout=0x7f030007;
        public static final int frag4layout=0x7f030008;
        public static final int group_layout=0x7f030009;
        public static final int segment_list=0x7f03000a;
        public static final int splash=0x7f03000b;
        public static final int title=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int authentication_failed=0x7f08002a;
        public static final int bottom_tab1_txt=0x7f080011;
        public static final int bottom_tab2_txt=0x7f080012;
        public static final int bottom_tab3_txt=0x7f080013;
        public static final int bottom_tab4_txt=0x7f080014;
        public static final int ca_not_found=0x7f080024;
        public static final int child_btn_del=0x7f080015;
        public static final int child_btn_sel=0x7f080016;
        public static final int connList_txt=0x7f080017;
        public static final int connectlist_serverip=0x7f080018;
        public static final int connectlist_username=0x7f080019;
        public static final int copyright=0x7f080002;
        public static final int del_yesORno=0x7f08001a;
        public static final int download_success=0x7f080023;
        public static final int email_body=0x7f080055;
        public static final int email_client=0x7f080053;
        public static final int email_subject=0x7f080054;
        public static final int email_title=0x7f080052;
        public static final int file_select=0x7f080056;
        public static final int failedOpen=0x7f08000b;
        public static final int frag1_Cancling=0x7f08002f;
        public static final int frag1_Disconnectting=0x7f080030;
        public static final int frag1_cannotcheck=0x7f08002c;
        public static final int frag1_connect_name=0x7f08001b;
        public static final int frag1_connect_password=0x7f08001e;
        public static final int frag1_connect_server=0x7f08001c;
        public static final int frag1_connect_state_1=0x7f080027;
        public static final int frag1_connect_state_2=0x7f080028;
        public static final int frag1_connect_state_3=0x7f080029;
        public static final int frag1_connect_username=0x7f08001d;
        public static final int frag1_dupName=0x7f080021;
        public static final int frag1_edt1_hint=0x7f080033;
        public static final int frag1_edt2_hint=0x7f080034;
        public static final int frag1_edt3_hint=0x7f080035;
        public static final int frag1_edt4_hint=0x7f080036;
        public static final int frag1_filltxt=0x7f08001f;
        public static final int frag1_hasnodata=0x7f08002b;
        public static final int frag1_hint_connect=0x7f080031;
        public static final int frag1_hint_disconnect=0x7f080032;
        public static final int frag1_isCancle=0x7f08002d;
        public static final int frag1_isDisconnect=0x7f08002e;
        public static final int frag1_manual=0x7f080026;
        public static final int frag1_notIP=0x7f080020;
        public static final int frag2_client_ip=0x7f080039;
        public static final int frag2_connect_server=0x7f080038;
        public static final int frag2_connect_status=0x7f080037;
        public static final int frag2_connection_info=0x7f08003c;
        public static final int frag2_connectstate=0x7f080041;
        public static final int frag2_data=0x7f08003d;
        public static final int frag2_data_receive=0x7f08003f;
        public static final int frag2_data_sent=0x7f08003e;
        public static final int frag2_dns_content=0x7f08003a;
        public static final int frag2_segment_content=0x7f08003b;
        public static final int frag3_auto_reconnect=0x7f080044;
        public static final int frag3_connect_on_launch=0x7f080043;
        public static final int frag3_email=0x7f080047;
        public static final int frag3_islog=0x7f080045;
        public static final int frag3_nosdcard=0x7f080048;
        public static final int frag3_setting=0x7f080042;
        public static final int frag3_support=0x7f080046;
        public static final int frag4_account_num=0x7f08004e;
        public static final int frag4_account_txt=0x7f08004d;
        public static final int frag4_manual_pdf=0x7f08004c;
        public static final int frag4_manual_txt=0x7f08004b;
        public static final int frag4_site_str=0x7f080050;
        public static final int frag4_site_txt=0x7f08004f;
        public static final int frag4_tel_num=0x7f08004a;
        public static final int frag4_tel_txt=0x7f080049;
        public static final int general_exit=0x7f080008;
        public static final int general_no=0x7f080007;
        public static final int general_ok=0x7f080005;
        public static final int general_renmind=0x7f080004;
        public static final int general_yes=0x7f080006;
        public static final int no_ip_addresss=0x7f08000e;
        public static final int no_network=0x7f08000d;
        public static final int nothing=0x7f080003;
        public static final int reading=0x7f08000a;
        public static final int service_timeout=0x7f080025;
        public static final int service_unreachable=0x7f080022;
        public static final int sslvpn=0x7f080051;
        public static final int title_txt_list=0x7f08000f;
        public static final int title_txt_vpn=0x7f080010;
        public static final int unit=0x7f080040;
        public static final int url_user=0x7f080009;
        public static final int version=0x7f080001;
        public static final int waiting=0x7f08000c;
    }
    public static final class style {
        public static final int MySwith=0x7f090004;
        public static final int StatusBarBackground=0x7f090001;
        public static final int XTheme=0x7f090002;
        public static final int bgstyle=0x7f090005;
        public static final int custom_checkbox=0x7f090003;
        public static final int main_tab_bottom=0x7f090000;
    }
    public static final class styleable {
        /**  Attributes that can be used with a RippleBackground. 
           @see #RippleBackground_rb_color
           @see #RippleBackground_rb_duration
           @see #RippleBackground_rb_radius
           @see #RippleBackground_rb_rippleAmount
           @see #RippleBackground_rb_scale
           @see #RippleBackground_rb_strokeWidth
           @see #RippleBackground_rb_type
         */
        public static final int[] RippleBackground={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_color}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_color
        */
        public static final int RippleBackground_rb_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_duration}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_duration
        */
        public static final int RippleBackground_rb_duration = 3;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_radius}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_radius
        */
        public static final int RippleBackground_rb_radius = 2;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_rippleAmount}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_rippleAmount
        */
        public static final int RippleBackground_rb_rippleAmount = 4;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_scale}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_scale
        */
        public static final int RippleBackground_rb_scale = 5;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_strokeWidth}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_strokeWidth
        */
        public static final int RippleBackground_rb_strokeWidth = 1;
        /**
          <p>This symbol is the offset where the {@link com.neusoft.neusoftsslvpn.R.attr#rb_type}
          attribute's value can be found in the {@link #RippleBackground} array.
          @attr name com.neusoft.neusoftsslvpn:rb_type
        */
        public static final int RippleBackground_rb_type = 6;
    };
}
