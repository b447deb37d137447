/*
 * Holds the server's config as plain public fields that callers read directly. The addresses,
 * links and switches have no logic of their own; only the nested Privilege has a getter, and
 * privilege starts out as an empty instance. A field that the reply leaves out keeps its Java
 * default, so addresses and links read null, switches false and int fields 0.
 */
package com.altarel.im.chat.bean;

/**
 * The server config: the address of each request and the switches, as the server sends them.
 */
public class ConfigBean {
    /* Request addresses. */
    public String addBlackListUrl;
    /**
     * Any address may be null, so check it before passing it on as a request url.
     */
    public String addCartUrl;
    public String addCollectionUrl;
    public String addSpecificationUrl;
    public String blackListUrl;
    public String cancelCollectionUrl;
    public String cartConfirmOrderUrl;
    public String cartDeleteUrl;
    public String cartListUrl;
    public String cartUpdateNumUrl;
    public String changeOrderAddressUrl;
    public String chatSettingsUrl;
    public String checkOutUrl;
    public String collectListUrl;
    public String collectionCheckUrl;
    public String confirmOrderUrl;
    public String editGoodsUrl;
    public String endpoint;
    public String evaluateAddUrl;
    public String evaluateListUrl;
    /**
     * friendsAttentionAdd, friendsBlacklistDelete, mallHomeGoodsList, the mallOrder fields and
     * publicNumberDelete are addresses too, although their names lack the Url suffix.
     */
    public String friendsAttentionAdd;
    public String friendsBlacklistDelete;
    public String getPrivacyUrl;
    public String goodsDetailUrl;
    public String goodsSearchUrl;
    public String goodsTransferUrl;
    public String hideChatPasswordUrl;
    public String inviteChildrenUrl;
    public String logisticsListUrl;
    public String mallHomeGoodsList;
    public String mallOrderCancel;
    public String mallOrderConfirmReceipt;
    public String mallOrderDelete;
    public String mallOrderDetail;
    public String mallOrderFinish;
    public String mallOrderList;
    public String mallOrderPayInfo;
    public String mallShopInfo;
    public String meetingStatusUrl;
    public String memberCountUrl;
    public String miniGameUrl;
    public String modifySpecificationUrl;
    public String mucRoomUrl;
    public String myShopUrl;
    public String orderShipUrl;
    public String orderTrackUrl;
    public String payChannelsUrl;
    public String payExecuteUrl;
    public String payOrderInfoUrl;
    public String payPrepayUrl;
    public String publicNumberDelete;
    public String publishGoodsUrl;
    public String refundDetailUrl;
    public String refundHandleUrl;
    public String refundUrl;
    public String removeBlackListUrl;
    public String removeSpecificationUrl;
    public String roomTransferUrl;
    public String roomUrl;
    public String scanRechargeUrl;
    public String searchMemberUrl;
    public String shopApplyUrl;
    public String shopGoodsListUrl;
    public String shopInfoUrl;
    public String shopLicenseCheckUrl;
    public String shopListUrl;
    public String shopSearchUrl;
    public String shopServiceUrl;
    public String shopShareUrl;
    public String shopUpdateUrl;
    public String transferGoodsListUrl;
    public String updatePrivacyUrl;
    public String userSearchUrl;
    public String nearbyUserUrl;
    public String updatePayPasswordUrl;
    public String addressListUrl;
    /* Requests of the Me tab's and the seller's screens that the first commit does not hold. */
    public String userUpdateUrl;
    public String goodsCollectionListUrl;
    public String myGoodsListUrl;
    public String shopStateUrl;
    /* Requests of the Me tab's screens that the first commit does not hold (favourites, wallet). */
    public String collectAddUrl;
    public String collectDeleteUrl;
    public String collectReportUrl;
    public String walletBalanceUrl;
    public String transferMoneyUrl;
    public String transferRecordsUrl;
    public String payOrderUrl;

    /* Links and image prefixes. */
    public String shareUrl;
    public String jitsiServer;
    public String categoryIconUrl;
    public String categoryImagePrefix;

    /* Switches. */
    public boolean enablePay;
    public boolean enablePayment;
    public boolean enablePublicNumberSearch;
    public boolean hideMore;
    public boolean authLoginEnabled;
    /**
     * An int, unlike the boolean switches around it; this class does not interpret its values.
     */
    public int nearbyStatus;
    /**
     * Unlike privilege it has no default instance, so it is null when the reply omits it and must
     * be checked before mall is read.
     */
    public PopularApp popularApp;
    /**
     * Created up front, so isAddFriendDisabled can be called without a null check when the reply
     * has no privilege key.
     */
    public Privilege privilege = new Privilege();

    /** What the user may do. */
    public static class Privilege {
        /**
         * False by default, so adding friends is allowed unless the server sets it.
         */
        public boolean addFriendDisabled;

        public boolean isAddFriendDisabled() {
            return addFriendDisabled;
        }
    }

    public static class PopularApp {
        /** 0 hides the mall. */
        public int mall;
    }
}
