package my.fun.cam.thinkure;

// This file is an excerpt of the R class. It shows the string resource identifiers
// for the my_lock_voice_off through result_wifi entries, as nested constants.
public final class R {

	public static final class string {

		public static final int my_lock_voice_off=0x7f0d04cb;

		public static final int my_lock_voice_on=0x7f0d04cc;

		public static final int my_lock_work_mode=0x7f0d04cd;

		public static final int my_lock_work_normal=0x7f0d04ce;

		public static final int my_lock_work_save=0x7f0d04cf;

		public static final int my_login=0x7f0d04d0;

		public static final int my_logout=0x7f0d04d1;

		public static final int my_long_press_group_hint=0x7f0d04d2;

		public static final int my_low_voltage=0x7f0d04d3;

		public static final int my_main=0x7f0d04d4;

		public static final int my_make_call=0x7f0d04d5;

		public static final int my_manuall_add=0x7f0d04d6;

		public static final int my_manuall_add_hint=0x7f0d04d7;

		public static final int my_map_hint=0x7f0d04d8;

		public static final int my_map_select=0x7f0d04d9;

		public static final int my_map_select0=0x7f0d04da;

		public static final int my_map_select1=0x7f0d04db;

		public static final int my_map_select2=0x7f0d04dc;

		public static final int my_max_deivce_1=0x7f0d04dd;

		public static final int my_max_deivce_2=0x7f0d04de;

		public static final int my_max_person_1=0x7f0d04df;

		public static final int my_max_person_2=0x7f0d04e0;

		public static final int my_max_sensor=0x7f0d04e1;

		public static final int my_md_hint=0x7f0d04e2;

		public static final int my_minute=0x7f0d04e3;

		public static final int my_minute_before=0x7f0d04e4;

		public static final int my_model_187v=0x7f0d04e5;

		public static final int my_modify=0x7f0d04e6;

		public static final int my_mon=0x7f0d04e7;

		public static final int my_mon_f=0x7f0d04e8;

		public static final int my_move_camera=0x7f0d04e9;

		public static final int my_move_camera_to_group=0x7f0d04ea;

		public static final int my_msg_first=0x7f0d04eb;

		public static final int my_msg_first2=0x7f0d04ec;

		public static final int my_name=0x7f0d04ed;

		public static final int my_never_access=0x7f0d04ee;

		public static final int my_new_account=0x7f0d04ef;

		public static final int my_new_alarm_contact_person=0x7f0d04f0;

		public static final int my_new_call=0x7f0d04f1;

		public static final int my_new_call_hang=0x7f0d04f2;

		public static final int my_new_call_hang_notifiy=0x7f0d04f3;

		public static final int my_new_call_notrecv_notifiy=0x7f0d04f4;

		public static final int my_new_call_received=0x7f0d04f5;

		public static final int my_new_call_recv_notifiy=0x7f0d04f6;

		public static final int my_new_code=0x7f0d04f7;

		public static final int my_new_current=0x7f0d04f8;

		public static final int my_new_doorbell_call=0x7f0d04f9;

		public static final int my_new_lan_add=0x7f0d04fa;

		public static final int my_new_last_online=0x7f0d04fb;

		public static final int my_new_live=0x7f0d04fc;

		public static final int my_new_message=0x7f0d04fd;

		public static final int my_new_motion_detect=0x7f0d04fe;

		public static final int my_new_no_disturb=0x7f0d04ff;

		public static final int my_new_notifications=0x7f0d0500;

		public static final int my_new_offline=0x7f0d0501;

		public static final int my_new_online=0x7f0d0502;

		public static final int my_new_op_log=0x7f0d0503;

		public static final int my_new_operation=0x7f0d0504;

		public static final int my_new_password=0x7f0d0505;

		public static final int my_new_register=0x7f0d0506;

		public static final int my_new_service=0x7f0d0507;

		public static final int my_new_share=0x7f0d0508;

		public static final int my_new_share_man=0x7f0d0509;

		public static final int my_new_share_usr_list=0x7f0d050a;

		public static final int my_new_sharing_account=0x7f0d050b;

		public static final int my_new_unlock_code=0x7f0d050c;

		public static final int my_new_user=0x7f0d050d;

		public static final int my_new_user_setting=0x7f0d050e;

		public static final int my_new_using_mobile=0x7f0d050f;

		public static final int my_new_using_wifi=0x7f0d0510;

		public static final int my_new_video=0x7f0d0511;

		public static final int my_new_view_all=0x7f0d0512;

		public static final int my_new_wait_call_accept=0x7f0d0513;

		public static final int my_new_wifi_add=0x7f0d0514;

		public static final int my_next=0x7f0d0515;

		public static final int my_no_alarm_service=0x7f0d0516;

		public static final int my_no_camera=0x7f0d0517;

		public static final int my_no_car_alarm=0x7f0d0518;

		public static final int my_no_cloud_data=0x7f0d0519;

		public static final int my_no_delay=0x7f0d051a;

		public static final int my_no_device_find=0x7f0d051b;

		public static final int my_no_gps_data=0x7f0d051c;

		public static final int my_no_recent_alarm=0x7f0d051d;

		public static final int my_no_sd=0x7f0d051e;

		public static final int my_no_snap=0x7f0d051f;

		public static final int my_no_video=0x7f0d0520;

		public static final int my_normal=0x7f0d0521;

		public static final int my_not_download=0x7f0d0522;

		public static final int my_not_good=0x7f0d0523;

		public static final int my_not_handled=0x7f0d0524;

		public static final int my_not_notify=0x7f0d0525;

		public static final int my_not_support_cloud=0x7f0d0526;

		public static final int my_notification=0x7f0d0527;

		public static final int my_notification_gps_info=0x7f0d0528;

		public static final int my_notification_gps_title=0x7f0d0529;

		public static final int my_notification_sound=0x7f0d052a;

		public static final int my_notify=0x7f0d052b;

		public static final int my_notify_alarm=0x7f0d052c;

		public static final int my_notify_alarm_hint=0x7f0d052d;

		public static final int my_notify_disable=0x7f0d052e;

		public static final int my_notify_enable=0x7f0d052f;

		public static final int my_old_password=0x7f0d0530;

		public static final int my_one_click_unlock=0x7f0d0531;

		public static final int my_online=0x7f0d0532;

		public static final int my_op_0=0x7f0d0533;

		public static final int my_op_1=0x7f0d0534;

		public static final int my_op_10=0x7f0d0535;

		public static final int my_op_11=0x7f0d0536;

		public static final int my_op_2=0x7f0d0537;

		public static final int my_op_4=0x7f0d0538;

		public static final int my_op_5=0x7f0d0539;

		public static final int my_op_6=0x7f0d053a;

		public static final int my_op_7=0x7f0d053b;

		public static final int my_op_8=0x7f0d053c;

		public static final int my_op_9=0x7f0d053d;

		public static final int my_operate_as_diagram=0x7f0d053e;

		public static final int my_pair=0x7f0d053f;

		public static final int my_pair_now=0x7f0d0540;

		public static final int my_pair_siren1=0x7f0d0541;

		public static final int my_pair_siren2=0x7f0d0542;

		public static final int my_pair_siren3=0x7f0d0543;

		public static final int my_pair_siren4=0x7f0d0544;

		public static final int my_pair_siren_got_it=0x7f0d0545;

		public static final int my_pair_siren_no=0x7f0d0546;

		public static final int my_pair_siren_ok=0x7f0d0547;

		public static final int my_pair_siren_send=0x7f0d0548;

		public static final int my_pair_siren_start=0x7f0d0549;

		public static final int my_pair_siren_stop=0x7f0d054a;

		public static final int my_pair_siren_yes=0x7f0d054b;

		public static final int my_password=0x7f0d054c;

		public static final int my_password_full=0x7f0d054d;

		public static final int my_permission_microphone=0x7f0d054e;

		public static final int my_permission_read_phone_state=0x7f0d054f;

		public static final int my_permission_write_external=0x7f0d0550;

		public static final int my_phone_contact=0x7f0d0551;

		public static final int my_phone_location=0x7f0d0552;

		public static final int my_picture_change=0x7f0d0553;

		public static final int my_pir_2=0x7f0d0554;

		public static final int my_plan=0x7f0d0555;

		public static final int my_play=0x7f0d0556;

		public static final int my_please_enter_code=0x7f0d0557;

		public static final int my_please_enter_code_email=0x7f0d0558;

		public static final int my_please_wait=0x7f0d0559;

		public static final int my_poor=0x7f0d055a;

		public static final int my_position=0x7f0d055b;

		public static final int my_press_reset=0x7f0d055c;

		public static final int my_pressed_reset_10=0x7f0d055d;

		public static final int my_processing=0x7f0d055e;

		public static final int my_product_list=0x7f0d055f;

		public static final int my_province=0x7f0d0560;

		public static final int my_ptz_change=0x7f0d0561;

		public static final int my_ptz_hint=0x7f0d0562;

		public static final int my_ptz_hint1=0x7f0d0563;

		public static final int my_ptz_hint2=0x7f0d0564;

		public static final int my_ptz_hint_lock=0x7f0d0565;

		public static final int my_put_camera_15=0x7f0d0566;

		public static final int my_qr_scan_fail=0x7f0d0567;

		public static final int my_qr_scan_ok=0x7f0d0568;

		public static final int my_reboot=0x7f0d0569;

		public static final int my_reboot_confirm=0x7f0d056a;

		public static final int my_reboot_ok=0x7f0d056b;

		public static final int my_recommend=0x7f0d056c;

		public static final int my_record_camera=0x7f0d056d;

		public static final int my_register=0x7f0d056e;

		public static final int my_register_step1=0x7f0d056f;

		public static final int my_register_step2=0x7f0d0570;

		public static final int my_register_step3=0x7f0d0571;

		public static final int my_reinput_pwd=0x7f0d0572;

		public static final int my_related_alarm=0x7f0d0573;

		public static final int my_related_alarm_hint=0x7f0d0574;

		public static final int my_remarks_info=0x7f0d0575;

		public static final int my_remove=0x7f0d0576;

		public static final int my_repair=0x7f0d0577;

		public static final int my_report=0x7f0d0578;

		public static final int my_report_title=0x7f0d0579;

		public static final int my_retry=0x7f0d057a;

		public static final int my_return_add=0x7f0d057b;

		public static final int my_router_no_internet=0x7f0d057c;

		public static final int my_router_password_checking=0x7f0d057d;

		public static final int my_router_ready=0x7f0d057e;

		public static final int my_sat=0x7f0d057f;

		public static final int my_sat_f=0x7f0d0580;

		public static final int my_save=0x7f0d0581;

		public static final int my_scan_qr=0x7f0d0582;

		public static final int my_se_asia=0x7f0d0583;

		public static final int my_search=0x7f0d0584;

		public static final int my_search_result=0x7f0d0585;

		public static final int my_searching_device=0x7f0d0586;

		public static final int my_searching_device2=0x7f0d0587;

		public static final int my_second=0x7f0d0588;

		public static final int my_select_again=0x7f0d0589;

		public static final int my_select_camera=0x7f0d058a;

		public static final int my_select_device=0x7f0d058b;

		public static final int my_select_server=0x7f0d058c;

		public static final int my_select_server_hint=0x7f0d058d;

		public static final int my_select_server_hint1=0x7f0d058e;

		public static final int my_select_wifi=0x7f0d058f;

		public static final int my_selecting_server=0x7f0d0590;

		public static final int my_send=0x7f0d0591;

		public static final int my_send_sms=0x7f0d0592;

		public static final int my_senor_linkage_1=0x7f0d0593;

		public static final int my_senor_linkage_2=0x7f0d0594;

		public static final int my_sensor=0x7f0d0595;

		public static final int my_sensor_add_name=0x7f0d0596;

		public static final int my_sensor_arm_disarm=0x7f0d0597;

		public static final int my_sensor_arm_disarm_hint=0x7f0d0598;

		public static final int my_sensor_arm_disarm_plan=0x7f0d0599;

		public static final int my_sensor_arm_disarm_plan_hint=0x7f0d059a;

		public static final int my_sensor_linkage=0x7f0d059b;

		public static final int my_sensor_linkage_add1=0x7f0d059c;

		public static final int my_sensor_linkage_add2=0x7f0d059d;

		public static final int my_sensor_linkage_add3=0x7f0d059e;

		public static final int my_sensor_linkage_delete=0x7f0d059f;

		public static final int my_sensor_linkage_hint=0x7f0d05a0;

		public static final int my_sensor_list=0x7f0d05a1;

		public static final int my_sensor_lock=0x7f0d05a2;

		public static final int my_sensor_low_voltage_1=0x7f0d05a3;

		public static final int my_sensor_low_voltage_2=0x7f0d05a4;

		public static final int my_sensor_plan=0x7f0d05a5;

		public static final int my_sensor_plan_time=0x7f0d05a6;

		public static final int my_service_area=0x7f0d05a7;

		public static final int my_service_company_register=0x7f0d05a8;

		public static final int my_service_expiry=0x7f0d05a9;

		public static final int my_service_intro=0x7f0d05aa;

		public static final int my_service_normal=0x7f0d05ab;

		public static final int my_service_status=0x7f0d05ac;

		public static final int my_service_suspend=0x7f0d05ad;

		public static final int my_service_valid=0x7f0d05ae;

		public static final int my_set=0x7f0d05af;

		public static final int my_set_device_location=0x7f0d05b0;

		public static final int my_set_later=0x7f0d05b1;

		public static final int my_set_now=0x7f0d05b2;

		public static final int my_set_ptz=0x7f0d05b3;

		public static final int my_set_sensor=0x7f0d05b4;

		public static final int my_set_unknown_type=0x7f0d05b5;

		public static final int my_set_volume=0x7f0d05b6;

		public static final int my_setting=0x7f0d05b7;

		public static final int my_setting_record_hint=0x7f0d05b8;

		public static final int my_setting_video_hint=0x7f0d05b9;

		public static final int my_share=0x7f0d05ba;

		public static final int my_share_list=0x7f0d05bb;

		public static final int my_share_of=0x7f0d05bc;

		public static final int my_single_mode=0x7f0d05bd;

		public static final int my_siren=0x7f0d05be;

		public static final int my_siren_delay=0x7f0d05bf;

		public static final int my_size=0x7f0d05c0;

		public static final int my_skip=0x7f0d05c1;

		public static final int my_sms=0x7f0d05c2;

		public static final int my_sms_alarm=0x7f0d05c3;

		public static final int my_sms_alarm_enable=0x7f0d05c4;

		public static final int my_sms_alarm_enable_hint=0x7f0d05c5;

		public static final int my_sms_alarm_hint1=0x7f0d05c6;

		public static final int my_sms_alarm_hint2=0x7f0d05c7;

		public static final int my_sms_alarm_setting=0x7f0d05c8;

		public static final int my_sms_code=0x7f0d05c9;

		public static final int my_sms_hint1=0x7f0d05ca;

		public static final int my_sms_hint2=0x7f0d05cb;

		public static final int my_sms_server_error=0x7f0d05cc;

		public static final int my_socket=0x7f0d05cd;

		public static final int my_socket_off=0x7f0d05ce;

		public static final int my_socket_off_s=0x7f0d05cf;

		public static final int my_socket_on=0x7f0d05d0;

		public static final int my_socket_on_s=0x7f0d05d1;

		public static final int my_software_upgrade=0x7f0d05d2;

		public static final int my_sound_light=0x7f0d05d3;

		public static final int my_sound_light_hint=0x7f0d05d4;

		public static final int my_source=0x7f0d05d5;

		public static final int my_state_upgraded=0x7f0d05d6;

		public static final int my_state_upgrading=0x7f0d05d7;

		public static final int my_status=0x7f0d05d8;

		public static final int my_status_=0x7f0d05d9;

		public static final int my_stop=0x7f0d05da;

		public static final int my_stop_analysis=0x7f0d05db;

		public static final int my_storage_card=0x7f0d05dc;

		public static final int my_storage_card_day=0x7f0d05dd;

		public static final int my_storage_card_error=0x7f0d05de;

		public static final int my_storage_card_no=0x7f0d05df;

		public static final int my_storage_card_total=0x7f0d05e0;

		public static final int my_storage_card_used=0x7f0d05e1;

		public static final int my_submit_apply=0x7f0d05e2;

		public static final int my_submit_apply_hint=0x7f0d05e3;

		public static final int my_submit_approval=0x7f0d05e4;

		public static final int my_submit_approval_hint1=0x7f0d05e5;

		public static final int my_submit_approval_hint1b=0x7f0d05e6;

		public static final int my_submit_approval_hint2=0x7f0d05e7;

		public static final int my_success=0x7f0d05e8;

		public static final int my_sun=0x7f0d05e9;

		public static final int my_sun_f=0x7f0d05ea;

		public static final int my_sure_no_notify=0x7f0d05eb;

		public static final int my_system_auto=0x7f0d05ec;

		public static final int my_system_message_service=0x7f0d05ed;

		public static final int my_system_setting=0x7f0d05ee;

		public static final int my_test_network=0x7f0d05ef;

		public static final int my_thu=0x7f0d05f0;

		public static final int my_thu_f=0x7f0d05f1;

		public static final int my_timezone_reboot=0x7f0d05f2;

		public static final int my_tmp_password=0x7f0d05f3;

		public static final int my_today=0x7f0d05f4;

		public static final int my_total_time=0x7f0d05f5;

		public static final int my_total_upgrade_size=0x7f0d05f6;

		public static final int my_trigger=0x7f0d05f7;

		public static final int my_try_again=0x7f0d05f8;

		public static final int my_try_checking_again=0x7f0d05f9;

		public static final int my_try_new_ui=0x7f0d05fa;

		public static final int my_tue=0x7f0d05fb;

		public static final int my_tue_f=0x7f0d05fc;

		public static final int my_unknown_sensor=0x7f0d05fd;

		public static final int my_unlock_doorbell=0x7f0d05fe;

		public static final int my_unlock_title=0x7f0d05ff;

		public static final int my_update_hint=0x7f0d0600;

		public static final int my_update_location=0x7f0d0601;

		public static final int my_upgrade_fail=0x7f0d0602;

		public static final int my_upgrade_hint_new=0x7f0d0603;

		public static final int my_upgrade_ok=0x7f0d0604;

		public static final int my_upgrade_text=0x7f0d0605;

		public static final int my_upgrade_title=0x7f0d0606;

		public static final int my_upgrading_1=0x7f0d0607;

		public static final int my_upgrading_2=0x7f0d0608;

		public static final int my_upgrading_3=0x7f0d0609;

		public static final int my_usage_help=0x7f0d060a;

		public static final int my_user=0x7f0d060b;

		public static final int my_user_email=0x7f0d060c;

		public static final int my_user_nickname=0x7f0d060d;

		public static final int my_user_password=0x7f0d060e;

		public static final int my_user_phone=0x7f0d060f;

		public static final int my_username_email=0x7f0d0610;

		public static final int my_validation_code=0x7f0d0611;

		public static final int my_validation_code_email=0x7f0d0612;

		public static final int my_validation_code_sms=0x7f0d0613;

		public static final int my_very_good=0x7f0d0614;

		public static final int my_video_access_right=0x7f0d0615;

		public static final int my_video_linkage_camera=0x7f0d0616;

		public static final int my_video_linkage_camera_hint=0x7f0d0617;

		public static final int my_video_record=0x7f0d0618;

		public static final int my_view_lock_record=0x7f0d0619;

		public static final int my_warning=0x7f0d061a;

		public static final int my_wed=0x7f0d061b;

		public static final int my_wed_f=0x7f0d061c;

		public static final int my_wifi_accessory=0x7f0d061d;

		public static final int my_wifi_block=0x7f0d061e;

		public static final int my_wifi_channel_11=0x7f0d061f;

		public static final int my_wifi_chinese=0x7f0d0620;

		public static final int my_wifi_configuration_ok=0x7f0d0621;

		public static final int my_wifi_configuring=0x7f0d0622;

		public static final int my_wifi_ip_error=0x7f0d0623;

		public static final int my_wifi_nearby=0x7f0d0624;

		public static final int my_wifi_off=0x7f0d0625;

		public static final int my_wifi_off_1=0x7f0d0626;

		public static final int my_wifi_off_2=0x7f0d0627;

		public static final int my_wifi_password=0x7f0d0628;

		public static final int my_wifi_password_error=0x7f0d0629;

		public static final int my_wrong_alarm=0x7f0d062a;

		public static final int my_wrong_alarm_ok=0x7f0d062b;

		public static final int my_yesterday=0x7f0d062c;

		public static final int myalarm=0x7f0d062d;

		public static final int networksetting=0x7f0d062e;

		public static final int new_password=0x7f0d062f;

		public static final int new_pwd=0x7f0d0630;

		public static final int new_version=0x7f0d0631;

		public static final int no_alarm=0x7f0d0632;

		public static final int no_ap_search=0x7f0d0633;

		public static final int no_cloud_storage=0x7f0d0634;

		public static final int no_img=0x7f0d0635;

		public static final int no_space_password=0x7f0d0636;

		public static final int no_space_username=0x7f0d0637;

		public static final int no_video_access_right=0x7f0d0638;

		public static final int no_warning_record=0x7f0d0639;

		public static final int nostore_exit=0x7f0d063a;

		public static final int not_connected_background_data_disabled=0x7f0d063b;

		public static final int not_connected_waiting_for_network_connection=0x7f0d063c;

		public static final int not_display_next_time=0x7f0d063d;

		public static final int notificationdetail=0x7f0d063e;

		public static final int ns_server_setting=0x7f0d063f;

		public static final int ns_server_setting_title=0x7f0d0640;

		public static final int ny_new_accept_audio=0x7f0d0641;

		public static final int ny_new_accept_video=0x7f0d0642;

		public static final int ny_new_reject=0x7f0d0643;

		public static final int old_password=0x7f0d0644;

		public static final int openMIC=0x7f0d0645;

		public static final int operation_failure=0x7f0d0646;

		public static final int other=0x7f0d0647;

		public static final int password=0x7f0d0648;

		public static final int password_is_null=0x7f0d0649;

		public static final int password_user=0x7f0d064a;

		public static final int phone_my=0x7f0d064b;

		public static final int phone_or_email=0x7f0d064c;

		public static final int phone_or_email_new=0x7f0d064d;

		public static final int please_wait=0x7f0d064e;

		public static final int preferences_actions_title=0x7f0d064f;

		public static final int preferences_auto_focus_title=0x7f0d0650;

		public static final int preferences_auto_open_web_title=0x7f0d0651;

		public static final int preferences_bulk_mode_summary=0x7f0d0652;

		public static final int preferences_bulk_mode_title=0x7f0d0653;

		public static final int preferences_copy_to_clipboard_title=0x7f0d0654;

		public static final int preferences_custom_product_search_summary=0x7f0d0655;

		public static final int preferences_custom_product_search_title=0x7f0d0656;

		public static final int preferences_decode_1D_industrial_title=0x7f0d0657;

		public static final int preferences_decode_1D_product_title=0x7f0d0658;

		public static final int preferences_decode_Aztec_title=0x7f0d0659;

		public static final int preferences_decode_Data_Matrix_title=0x7f0d065a;

		public static final int preferences_decode_PDF417_title=0x7f0d065b;

		public static final int preferences_decode_QR_title=0x7f0d065c;

		public static final int preferences_device_bug_workarounds_title=0x7f0d065d;

		public static final int preferences_disable_barcode_scene_mode_title=0x7f0d065e;

		public static final int preferences_disable_continuous_focus_summary=0x7f0d065f;

		public static final int preferences_disable_continuous_focus_title=0x7f0d0660;

		public static final int preferences_disable_exposure_title=0x7f0d0661;

		public static final int preferences_disable_metering_title=0x7f0d0662;

		public static final int preferences_front_light_auto=0x7f0d0663;

		public static final int preferences_front_light_off=0x7f0d0664;

		public static final int preferences_front_light_on=0x7f0d0665;

		public static final int preferences_front_light_summary=0x7f0d0666;

		public static final int preferences_front_light_title=0x7f0d0667;

		public static final int preferences_general_title=0x7f0d0668;

		public static final int preferences_invert_scan_summary=0x7f0d0669;

		public static final int preferences_invert_scan_title=0x7f0d066a;

		public static final int preferences_name=0x7f0d066b;

		public static final int preferences_orientation_title=0x7f0d066c;

		public static final int preferences_play_beep_title=0x7f0d066d;

		public static final int preferences_remember_duplicates_summary=0x7f0d066e;

		public static final int preferences_remember_duplicates_title=0x7f0d066f;

		public static final int preferences_result_title=0x7f0d0670;

		public static final int preferences_scanning_title=0x7f0d0671;

		public static final int preferences_search_country=0x7f0d0672;

		public static final int preferences_supplemental_summary=0x7f0d0673;

		public static final int preferences_supplemental_title=0x7f0d0674;

		public static final int preferences_vibrate_title=0x7f0d0675;

		public static final int priority=0x7f0d0676;

		public static final int project_id=0x7f0d0677;

		public static final int pull_to_refresh_pull_label=0x7f0d0678;

		public static final int pull_to_refresh_refreshing_label=0x7f0d0679;

		public static final int pull_to_refresh_release_label=0x7f0d067a;

		public static final int pull_to_refresh_tap_label=0x7f0d067b;

		public static final int push_server_setting=0x7f0d067c;

		public static final int push_server_setting_title=0x7f0d067d;

		public static final int pwd_length_limit=0x7f0d067e;

		public static final int pwd_length_limit_15=0x7f0d067f;

		public static final int pwd_length_limit_32=0x7f0d0680;

		public static final int pwd_length_limit_8=0x7f0d0681;

		public static final int record=0x7f0d0682;

		public static final int record_format=0x7f0d0683;

		public static final int record_set_failure=0x7f0d0684;

		public static final int record_time=0x7f0d0685;

		public static final int record_time_title=0x7f0d0686;

		public static final int relogin_ok=0x7f0d0687;

		public static final int remember_account=0x7f0d0688;

		public static final int remember_password=0x7f0d0689;

		public static final int remove_target_success=0x7f0d068a;

		public static final int reset_password_success=0x7f0d068b;

		public static final int result_address_book=0x7f0d068c;

		public static final int result_calendar=0x7f0d068d;

		public static final int result_email_address=0x7f0d068e;

		public static final int result_geo=0x7f0d068f;

		public static final int result_isbn=0x7f0d0690;

		public static final int result_product=0x7f0d0691;

		public static final int result_sms=0x7f0d0692;

		public static final int result_tel=0x7f0d0693;

		public static final int result_text=0x7f0d0694;

		public static final int result_uri=0x7f0d0695;

		public static final int result_wifi=0x7f0d0696;
	}
}
