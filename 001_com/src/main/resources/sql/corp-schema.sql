-- Corp tables used by 001_com's extension points, in their plainest form.
--
-- How this file gets into the corp engine's database: the engine properties
-- (src/main/resources/corp-000.properties) name it, then sql/corp-config.sql, in
-- auto.config.registration.svr.sql.script=/sql/corp-schema.sql,/sql/corp-config.sql
-- SymmetricDS runs those scripts (from the classpath, ';' ends a statement) once, when it sets up a
-- database that has no node identity yet: `symadmin -p ... create-sym-tables` from a clean checkout,
-- or the first engine start (CorpEngineSupport in the tests). So: plain H2 DDL, one statement per ';',
-- no re-run guards. Configuration and reference rows (sym_* rows, stores) go in sql/corp-config.sql.
-- A table defined in one section that the other section needs more columns of gets them with
-- `alter table ... add column ...` in that other section (this file runs top to bottom).

-- BEGIN host extension points
-- PasswordSyncFilter: the synced password table and the password change events it writes.
create table ANF_PA_EM_PWD (
    ID_EM varchar(10) not null primary key,
    EMPLOYEE_PWD varchar(128)
);
create table ANF_PWD_EVENT (
    TABLE_KEY varchar(50) not null,
    EMPLOYEE_PWD varchar(128)
);

-- Sales tables: ReturnSaleFilter and OutboundSalesXmlPublisherFilter.
create table TR_TRN (
    ID_STR_RT varchar(5) not null,
    ID_WS varchar(3) not null,
    DC_DY_BSN varchar(10) not null,
    AI_TRN integer not null,
    TY_TRN varchar(2),
    SC_TRN varchar(2),
    primary key (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN)
);
create table TR_RTL (
    ID_STR_RT varchar(5) not null,
    ID_WS varchar(3) not null,
    DC_DY_BSN varchar(10) not null,
    AI_TRN integer not null,
    ANF_TRN_CSH_TOT decimal(13,2),
    ANF_TRN_DBT_TOT decimal(13,2),
    ANF_TRN_ECHK_TOT decimal(13,2),
    ANF_TRN_CRDT_TOT decimal(13,2),
    ANF_TRN_PPAL_TOT decimal(13,2),
    primary key (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN)
);
create table TR_LTM_SLS_RTN (
    ID_STR_RT varchar(5) not null,
    ID_WS varchar(3) not null,
    DC_DY_BSN varchar(10) not null,
    AI_TRN integer not null,
    AI_LN_ITM integer not null,
    QU_ITM_LM_RTN_SLS decimal(9,2),
    FL_RTN_MR char(1),
    FL_VD_LN_ITM char(1),
    ID_TRN_ORG varchar(20),
    DC_DY_BSN_ORG varchar(10),
    AI_LN_ITM_ORG integer,
    QU_RTN decimal(9,2) default 0,
    primary key (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN, AI_LN_ITM)
);
create table TR_LTM_TND (
    ID_STR_RT varchar(5) not null,
    ID_WS varchar(3) not null,
    DC_DY_BSN varchar(10) not null,
    AI_TRN integer not null,
    AI_LN_ITM integer not null,
    TY_TND varchar(4),
    MO_ITM_LN_TND decimal(13,2),
    primary key (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN, AI_LN_ITM)
);
create table TR_LTM_CRDB_CRD_TN (
    ID_STR_RT varchar(5) not null,
    ID_WS varchar(3) not null,
    DC_DY_BSN varchar(10) not null,
    AI_TRN integer not null,
    AI_LN_ITM integer not null,
    TY_AUTH_ENC varchar(2),
    primary key (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN, AI_LN_ITM)
);

-- ClockPunchPublisherFilter's table, and the stores it and StoreInfoDataRouter look up
-- (brand, time zone name, country and state).
create table ANF_CLOCK_PUNCH (
    ID_STR_RT varchar(5) not null,
    ID_EM varchar(10) not null,
    TS_PUNCH timestamp not null,
    TY_PUNCH varchar(3),
    DC_DY_BSN varchar(10),
    primary key (ID_STR_RT, ID_EM, TS_PUNCH)
);
create table PA_STR_RTL (
    ID_STR_RT varchar(5) not null primary key,
    BRAND varchar(10),
    TIMEZONE_NAME varchar(50)
);
create table LO_ADS (
    ID_STR_RT varchar(5) not null primary key,
    COUNTRY_CODE varchar(2),
    STATE_CODE varchar(3)
);

-- AuditMessageHandler's audit rows.
create table ANF_MESSAGE_AUDIT (
    APP_ID varchar(30),
    QUEUE_ID varchar(100),
    MESSAGE clob
);

-- StoreInfoDataRouter routes these two tables' changes to the stores.
create table ANF_PARAMETER (
    CATEGORY varchar(50) not null,
    SUB_CATEGORY varchar(50) not null,
    PARAM_NAME varchar(50) not null,
    PARAM_LEVEL_ID varchar(20) not null,
    PARAM_LEVEL_VALUE varchar(50) not null,
    BRAND varchar(10) not null,
    PARAM_VALUE varchar(255),
    primary key (CATEGORY, SUB_CATEGORY, PARAM_NAME, PARAM_LEVEL_ID, PARAM_LEVEL_VALUE, BRAND)
);
create table ANF_DEPLOYMENT_PACKAGE (
    PACKAGE_ID varchar(50) not null primary key,
    ALLOWED_BRAND_LIST varchar(255)
);

-- ReloadListener: alert ids held centrally per store, the stores staged for an initial data load,
-- and (through TR_TRN) a workstation's last transaction number.
create table ANF_ALERT (
    ALERT_ID integer not null,
    ID_STR_RT varchar(50) not null,
    primary key (ALERT_ID, ID_STR_RT)
);
create table ANF_STAGING_IDL_STORE (
    ID_STR_RT varchar(50) not null primary key
);
-- END host extension points

-- BEGIN AdminService
-- AdminService (conf/corp-extensions.xml): the regions stores are assigned to, the log of the
-- assignment job, and the store data it touches or creates for a newly assigned store. A store's
-- region is its row in sym_registration_redirect; a region is configured when it is a sym_node.
create table ANF_REGION_DEF (
    REGION_ID varchar(50) not null primary key,
    MAX_STORES integer not null,
    FLAGSHIP_STORE_IDS varchar(500),
    TIMEZONE_01 varchar(50),
    TIMEZONE_02 varchar(50),
    TIMEZONE_03 varchar(50),
    TIMEZONE_04 varchar(50),
    TIMEZONE_05 varchar(50),
    TIMEZONE_06 varchar(50),
    TIMEZONE_07 varchar(50),
    TIMEZONE_08 varchar(50),
    TIMEZONE_09 varchar(50),
    TIMEZONE_10 varchar(50),
    TIMEZONE_11 varchar(50),
    TIMEZONE_12 varchar(50),
    TIMEZONE_13 varchar(50),
    TIMEZONE_14 varchar(50),
    TIMEZONE_15 varchar(50),
    TIMEZONE_16 varchar(50),
    TIMEZONE_17 varchar(50),
    TIMEZONE_18 varchar(50),
    TIMEZONE_19 varchar(50),
    TIMEZONE_20 varchar(50),
    TIMEZONE_21 varchar(50)
);
create table ANF_REGION_ASSIGNMENT_LOG (
    LOG_ID integer generated by default as identity primary key,
    JOB_TIME timestamp not null,
    MSG_ID varchar(30) not null,
    LOG_LEVEL varchar(10) not null,
    MESSAGE varchar(500),
    MESSAGE_DETAIL varchar(1000)
);
alter table PA_STR_RTL add column FL_FLAGSHIP char(1);
alter table ANF_PARAMETER add column PARAM_SEQ integer;
create table ANF_RTN_RSN_CD_TMPL (
    RSN_CD varchar(10) not null primary key,
    DE_RSN varchar(100)
);
create table ANF_RTN_RSN_CD (
    ID_STR_RT varchar(5) not null,
    RSN_CD varchar(10) not null,
    DE_RSN varchar(100),
    primary key (ID_STR_RT, RSN_CD)
);
create table ID_IDN_PS (
    ID_STR_RT varchar(5) not null,
    ID_ITM_POS varchar(20) not null,
    ID_ITM varchar(20),
    TS_MDF_RCRD timestamp,
    primary key (ID_STR_RT, ID_ITM_POS)
);
create table AS_ITM_RTL_STR (
    ID_STR_RT varchar(5) not null,
    ID_ITM varchar(20) not null,
    MO_PRC_SLS decimal(13,2),
    TS_MDF_RCRD timestamp,
    primary key (ID_STR_RT, ID_ITM)
);
create table ANF_PROMOTION (
    ID_STR_RT varchar(5) not null,
    PROMO_ID varchar(20) not null,
    TS_MDF_RCRD timestamp,
    primary key (ID_STR_RT, PROMO_ID)
);

-- RepublishSalesTool reads the sales tables' columns from schema AFCOADM (and its data source names
-- AFCOADM as the default schema): the corp sales tables, seen through that schema.
create schema AFCOADM;
create view AFCOADM.TR_TRN as select * from PUBLIC.TR_TRN;
create view AFCOADM.TR_RTL as select * from PUBLIC.TR_RTL;
create view AFCOADM.TR_LTM_SLS_RTN as select * from PUBLIC.TR_LTM_SLS_RTN;
create view AFCOADM.TR_LTM_TND as select * from PUBLIC.TR_LTM_TND;
-- END AdminService
