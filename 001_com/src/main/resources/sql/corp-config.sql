-- SymmetricDS configuration rows of the corp server, and the reference rows of the stores they
-- route to. Run once after sql/corp-schema.sql, the same way (see the comment at its top).

-- BEGIN host extension points
insert into sym_node_group (node_group_id, description) values ('corp', 'Corporate office');
insert into sym_node_group (node_group_id, description) values ('store', 'Store servers');
insert into sym_node_group (node_group_id, description) values ('region', 'Regional servers');
insert into sym_node_group (node_group_id, description) values ('till', 'Store tills');

insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('corp', 'store', 'W');
insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('store', 'corp', 'P');
insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('corp', 'region', 'W');
insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('region', 'corp', 'P');
insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('corp', 'till', 'W');
insert into sym_node_group_link (source_node_group_id, target_node_group_id, data_event_action) values ('till', 'corp', 'P');

-- ANF_PARAMETER and ANF_DEPLOYMENT_PACKAGE changes go to the stores that StoreInfoDataRouter (its
-- bean id "storeInfo" in conf/corp-extensions.xml is the router type) picks.
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('anf_parameter', 'ANF_PARAMETER', 'default', current_timestamp, current_timestamp);
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('anf_deployment_package', 'ANF_DEPLOYMENT_PACKAGE', 'default', current_timestamp, current_timestamp);
insert into sym_router (router_id, source_node_group_id, target_node_group_id, router_type, create_time, last_update_time)
    values ('corp_2_store_info', 'corp', 'store', 'storeInfo', current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('anf_parameter', 'corp_2_store_info', 1, current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('anf_deployment_package', 'corp_2_store_info', 2, current_timestamp, current_timestamp);

-- Store nodes (external id = store id), a region node and a till node (node id = store-workstation),
-- made by this server (000), as registration would.
insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('12345', 'store', '12345', 1);
insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('23456', 'store', '23456', 1);
insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('34567', 'store', '34567', 1);
insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('rgn01', 'region', 'rgn01', 1);
insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('12345-001', 'till', '12345-001', 1);
insert into sym_node_security (node_id, node_password, registration_time, initial_load_time, initial_load_end_time, created_at_node_id) values ('12345', '12345pw', current_timestamp, current_timestamp, current_timestamp, '000');
insert into sym_node_security (node_id, node_password, registration_time, initial_load_time, initial_load_end_time, created_at_node_id) values ('23456', '23456pw', current_timestamp, current_timestamp, current_timestamp, '000');
insert into sym_node_security (node_id, node_password, registration_time, initial_load_time, initial_load_end_time, created_at_node_id) values ('34567', '34567pw', current_timestamp, current_timestamp, current_timestamp, '000');
insert into sym_node_security (node_id, node_password, registration_time, initial_load_time, initial_load_end_time, created_at_node_id) values ('rgn01', 'rgn01pw', current_timestamp, current_timestamp, current_timestamp, '000');
insert into sym_node_security (node_id, node_password, registration_time, initial_load_time, initial_load_end_time, created_at_node_id) values ('12345-001', 'till001pw', current_timestamp, current_timestamp, current_timestamp, '000');

-- The stores: brand, time zone, country and state.
insert into PA_STR_RTL (ID_STR_RT, BRAND, TIMEZONE_NAME) values ('12345', 'af', 'America/New_York');
insert into PA_STR_RTL (ID_STR_RT, BRAND, TIMEZONE_NAME) values ('23456', 'hco', 'America/Los_Angeles');
insert into PA_STR_RTL (ID_STR_RT, BRAND, TIMEZONE_NAME) values ('34567', 'af', 'Europe/Berlin');
insert into LO_ADS (ID_STR_RT, COUNTRY_CODE, STATE_CODE) values ('12345', 'US', 'OH');
insert into LO_ADS (ID_STR_RT, COUNTRY_CODE, STATE_CODE) values ('23456', 'US', 'CA');
insert into LO_ADS (ID_STR_RT, COUNTRY_CODE, STATE_CODE) values ('34567', 'DE', 'BE');
-- END host extension points

-- BEGIN AdminService
-- AdminService: its regions (rgn01 is a sym_node above) with capacity, flagship stores and time zones,
-- and the store tables reloaded to a store's region when it is assigned.
insert into ANF_REGION_DEF (REGION_ID, MAX_STORES, FLAGSHIP_STORE_IDS, TIMEZONE_01, TIMEZONE_02)
    values ('rgn01', 50, '23456', 'America/New_York', 'America/Chicago');
update PA_STR_RTL set FL_FLAGSHIP = 'Y' where ID_STR_RT = '23456';
-- a store whose time zone is not known yet
insert into PA_STR_RTL (ID_STR_RT) values ('45678');
insert into sym_router (router_id, source_node_group_id, target_node_group_id, router_type, create_time, last_update_time)
    values ('corp_2_region', 'corp', 'region', 'default', current_timestamp, current_timestamp);
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('anf_rtn_rsn_cd', 'ANF_RTN_RSN_CD', 'default', current_timestamp, current_timestamp);
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('anf_promotion', 'ANF_PROMOTION', 'default', current_timestamp, current_timestamp);
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('as_itm_rtl_str', 'AS_ITM_RTL_STR', 'default', current_timestamp, current_timestamp);
insert into sym_trigger (trigger_id, source_table_name, channel_id, create_time, last_update_time)
    values ('id_idn_ps', 'ID_IDN_PS', 'default', current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('id_idn_ps', 'corp_2_region', 10, current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('as_itm_rtl_str', 'corp_2_region', 11, current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('anf_promotion', 'corp_2_region', 12, current_timestamp, current_timestamp);
insert into sym_trigger_router (trigger_id, router_id, initial_load_order, create_time, last_update_time)
    values ('anf_rtn_rsn_cd', 'corp_2_region', 13, current_timestamp, current_timestamp);
-- what a newly assigned store gets: the corp's return reason codes, and an AJB gift card (PXE)
-- parameter unless its country is listed here
insert into ANF_RTN_RSN_CD_TMPL (RSN_CD, DE_RSN) values ('01', 'Defective');
insert into ANF_RTN_RSN_CD_TMPL (RSN_CD, DE_RSN) values ('02', 'Wrong size');
insert into ANF_PARAMETER (CATEGORY, SUB_CATEGORY, PARAM_NAME, PARAM_LEVEL_ID, PARAM_LEVEL_VALUE, BRAND, PARAM_VALUE)
    values ('Location', 'Config', 'NoPXERecordCountry', 'CORP', '000', 'ANY', 'DE');
insert into ID_IDN_PS (ID_STR_RT, ID_ITM_POS, ID_ITM) values ('12345', '1077777706', '1077777706');
insert into AS_ITM_RTL_STR (ID_STR_RT, ID_ITM, MO_PRC_SLS) values ('12345', '1077777706', 25.00);
insert into ANF_PROMOTION (ID_STR_RT, PROMO_ID) values ('12345', 'SPRING');
-- END AdminService
