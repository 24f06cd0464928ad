/*
 * Collects the string identifiers shared by the filters, publishers and SQL in this package: node
 * group ids, table and column names, and code values that are compared as strings.
 */
package com.brivatix.stores.symmetric.corp;

public class Constants {

    /**
     * PasswordSyncFilter applies to the corp group through NODE_GROUP_ID_CENTRALOFFICE, and
     * NodeIdGenerator returns the same literal.
     */
    public final static String NODE_GROUP_ID_CENTRALOFFICE = "corp";
    public final static String NODE_GROUP_ID_STORE = "store";
    public final static String NODE_GROUP_ID_REGISTER = "register";
    public final static String NODE_GROUP_ID_TILL = "till";

    // Table names
    public final static String TABLE_PASSWORD = "ANF_PA_EM_PWD";
    /**
     * PasswordSyncFilter compares TABLE_PASSWORD with the incoming table name case-insensitively,
     * so ANF_PA_EM_PWD in any letter case triggers it.
     */
    public final static String TABLE_CLOCK_PUNCH = "ANF_CLOCK_PUNCH";
    public final static String TABLE_RETAIL_TRANSACTION = "TR_RTL";
    public final static String TABLE_TENDER_LINE_ITEM = "TR_LTM_TND";
    public final static String TABLE_SALE_RETURN_LINE_ITEM = "TR_LTM_SLS_RTN";
    public final static String TABLE_CREDIT_DEBIT_CARD_TENDER_LINE_ITEM = "TR_LTM_CRDB_CRD_TN";

    // ANF specific tables
    public final static String TABLE_CUSTOMER = "PA_CT";
    public final static String TABLE_CONTACT = "PA_CNCT";
    public final static String TABLE_TRANSACTION = "TR_TRN";
    public final static String TABLE_TILL = "AS_TL";
    public final static String TABLE_LAYAWAY = "AS_LY";
    
    
    // Column names
    public final static String FIELD_ORIGINAL_RETAIL_STORE_ID = "ID_STR_RT_ORG";
    public final static String FIELD_VOID_LINE_ITEM = "FL_VD_LN_ITM";
    public final static String FIELD_TRANSACTION_STATUS_CODE = "SC_TRN";
    /**
     * PasswordSyncFilter reads the ID_EM and EMPLOYEE_PWD columns of updated password rows and
     * builds the event key as ID_EM=<employee id>, for example ID_EM=1234.
     */
    public final static String FIELD_EMPLOYEE_ID = "ID_EM";
    public final static String FIELD_EMPLOYEE_PWD = "EMPLOYEE_PWD";
    public final static String FIELD_EMPLOYEE_PWD_LAST_UPDATED_TIME = "LAST_UPDATED_TIME";
    public final static String FIELD_PWD_PROMPT_FLG = "FL_PW_NW_REQ";
    public final static String FIELD_PARTY_ID = "ID_PRTY";
    public final static String FIELD_CUSTOMER_ID = "ID_CT";
    public final static String FIELD_CONTACT_ID = "ID_CNCT";
    public final static String FIELD_POS_ORIGINAL_TRANSACTION_ID = "ID_TRN_ORG";
    public final static String FIELD_ORIGINAL_BUSINESS_DAY_DATE = "DC_DY_BSN_ORG";
    public final static String FIELD_ORIGINAL_RETAIL_TRANSACTION_LINE_ITEM_SEQUENCE_NUMBER = "AI_LN_ITM_ORG";
    public final static String FIELD_VOIDED_TRANSACTION_SEQUENCE_NUMBER = "AI_TRN_VD";
    public final static String FIELD_MERCHANDISE_RETURN_FLAG = "FL_RTN_MR";
    public final static String FIELD_SALE_RETURN_LINE_ITEM_QUANTITY = "QU_ITM_LM_RTN_SLS";
    /**
     * OutboundSalesDatabasePublisher writes ID_STR_RT, ID_WS, AI_TRN and DC_DY_BSN literally into
     * its where clause, and ClockPunchPublisherFilter reads ID_STR_RT literally, so renaming these
     * constants alone changes neither class.
     */
    public final static String FIELD_RETAIL_STORE_ID = "ID_STR_RT";
    public final static String FIELD_WS_ID = "ID_WS";
    public final static String FIELD_VOIDED_WS_ID = "ID_WS_VD";
    public final static String FIELD_TRANSACTION_ID = "AI_TRN";
    public final static String FIELD_BUSINESS_DAY_DATE = "DC_DY_BSN";
    public final static String FIELD_WS_ID_ORGL = "ID_WS_ORGL";
    public final static String FIELD_TRANSACTION_ID_ORGL = "AI_TRN_ORGL";
    public final static String FIELD_BUSINESS_DAY_DATE_ORGL = "DC_DY_BSN_ORGL";
    public final static String FIELD_FISCAL_YEAR = "FY";
    public final static String FIELD_REPORTING_PERIOD_ID = "ID_PR_PRD";
    public final static String FIELD_REPORTING_PERIOD_TYPE_CODE = "TY_PR_PRD";
    /**
     * In OutboundSalesPublisher, TY_TRN is both a DataContext key and a JMS string property name;
     * that class sends ? when the context holds no value under it.
     */
    public final static String FIELD_TRANSACTION_TYPE_CODE = "TY_TRN";
    public final static String FIELD_TENDER_TOTAL_AMOUNT = "MO_TND_TOT";
    public final static String FIELD_TENDER_LINE_AMOUNT = "MO_ITM_LN_TND";
    public final static String FIELD_TENDER_LINE_TYPE = "TY_TND";
    public final static String FIELD_SESSION_START_DATE_TIMESTAMP = "TS_TM_SRT";
    public final static String FIELD_TRANSACTION_TIMESTAMP = "TS_TM_TRN";
    public final static String FIELD_TENDER_REPOSITORY_ID = "ID_RPSTY_TND";
    public final static String FIELD_WORKSTATION_CURRENT_TILL_ID = "ID_TL_CRT";
    public final static String FIELD_ITEM_ID = "ID_ITM";
    public final static String FIELD_ITEM_COLLECTION_MEMBER_COLLECTION = "ID_ITM_MBR";
    public final static String FIELD_POS_ITEM_ID = "ID_ITM_POS";
    public final static String FIELD_TENDER_BUCKET_TOTAL_CASH = "ANF_TRN_CSH_TOT";
    public final static String FIELD_TENDER_BUCKET_TOTAL_DEBIT = "ANF_TRN_DBT_TOT";
    public final static String FIELD_TENDER_BUCKET_TOTAL_ECHECK = "ANF_TRN_ECHK_TOT";
    public final static String FIELD_TENDER_BUCKET_TOTAL_CREDIT = "ANF_TRN_CRDT_TOT";
    public final static String FIELD_TENDER_BUCKET_TOTAL_PAYPAL = "ANF_TRN_PPAL_TOT";

    // Constants
    public final static String CONST_DAY_PERIOD_TYPE = "DY";
    public final static boolean CONST_REMOVE_BUSINESS_DAY = true;
    /**
     * Type and status codes are strings, so compare them with equals; as strings, 11 sorts before
     * 6, which a numeric comparison would not do.
     */
    public final static String TYPE_SALE_RETURN = "1";
    public final static String TYPE_RETURN_SALE = "2";
    public final static String TYPE_OPEN_STORE = "6";
    public final static String TYPE_CLOSE_TILL = "11";
    public final static String TYPE_OPEN_TILL = "10";
    /**
     * These password event codes are separate from the transaction type codes, even though
     * UPDATE_EVENT_PWD has the same value, 2, as TYPE_RETURN_SALE and TYPE_TX_COMPLETED.
     */
    public final static String DELETE_EVENT_PWD = "4";
    public final static String UPDATE_EVENT_PWD = "2";
    /**
     * LINE_ITEM_TYPE_RETURN and TYPE_TX_IN_PROGRESS have the same value, 1, as TYPE_SALE_RETURN,
     * so only the constant name, not the value, shows which code a comparison means.
     */
    public final static String LINE_ITEM_TYPE_RETURN = "1";
    public final static String STORE21_WORKSTATION_ID = "999";
    public final static String TYPE_TX_IN_PROGRESS = "1";
    public final static String TYPE_TX_COMPLETED = "2";
    public final static String TYPE_TX_CANCELLED = "3";
}
