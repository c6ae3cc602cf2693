/*
 * Turns each client operation into a request object and hands it to the shared RequestService
 * instance. This covers channels, programs, VOD, PVR, members, set-top casting, IVI playback
 * logging and recommendations. Almost every method does the same two steps: build the request from
 * its arguments, then call addRequest with the caller's receiver and owner and return the String
 * that call yields. A few methods read shared state at call time: the main member id from
 * MembersCache, the recommendations id from RecommendationsCache, or the request factory from
 * TheApplication. Their requests therefore depend on what those hold at that moment. Cancellation
 * goes back through the same RequestService, by owner, by id strings or all at once. The IVI
 * logging, UDP and trackRecommends methods pass null as the receiver.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.requests.ivi.IVICommand;
import tv.privara.frontstagesdk.requests.ivi.logger.IviBandwithLogRequest;
import tv.privara.frontstagesdk.requests.ivi.logger.IviErrorLogRequest;
import tv.privara.frontstagesdk.requests.ivi.logger.IviLoadTimeLogRequest;
import tv.privara.frontstagesdk.requests.ivi.logger.IviTimeLogRequest;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.requests.service.RequestService;
import tv.privara.frontstagesdk.util.Log;

/**
 * Every method is static and the class declares no fields, so there is nothing to create or
 * initialise. All queuing, timing and cancelling state lives in RequestService.
 */
public class RequestManager {

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public static void cancelRequestsByOwner(Object owner) {
        // Takes the same kind of owner object that every add and repeat method below forwards. A
        // caller can then cancel by the object it registered its requests under, without keeping
        // the returned strings.
        RequestService.getInstance().cancelRequestsByOwner(owner);
    }

    /**
     * Varargs form, for a few ids known at the call site. The List overload below covers ids
     * collected at runtime, and each forwards unchanged to the matching RequestService overload.
     */
    public static void cancelRequestsByIds(String... requestsIds) {
        RequestService.getInstance().cancelRequestsByIds(requestsIds);
    }

    public static void cancelRequestsByIds(List<String> requestsIds) {
        RequestService.getInstance().cancelRequestsByIds(requestsIds);
    }

    /**
     * Goes to RequestService with no owner or id filter, so it is not limited to the requests of
     * one caller.
     */
    public static void cancelAllRequests() {
        RequestService.getInstance().cancelAllRequests();
    }


    /**
     * Convenience overload that passes 0 for timeout and 0 for retries to the full overload below.
     * The meaning of those zeros is decided inside RequestService, not here.
     */
    public static String repeatRequest(BaseRequest<?> request, String requestId, long repeatInterval, RequestResultReceiver receiver, Object owner) {
        return repeatRequest(request, requestId, repeatInterval, receiver, 0, 0, owner);
    }

    public static String repeatRequest(BaseRequest<?> request, String requestId, long repeatInterval, RequestResultReceiver receiver, long timeout, int retries, Object owner) {
        // requestId is forwarded as given and may be null, as getChannelList shows. The return
        // value is whatever RequestService.repeatRequest returns.
        return RequestService.getInstance().repeatRequest(request, requestId, repeatInterval, receiver, timeout, retries, owner);
    }


    /**
     * getMegogoVideoUrl
     *
     */
    public static String getMegogoVideoUrl(long contentId, RequestResultReceiver receiver, Object owner) {
        // Unlike most methods here, the request object comes from the application-wide request
        // factory rather than a constructor. The concrete request type is therefore chosen by
        // whatever TheApplication.getReqFactory() returns when this is called.
        return RequestService.getInstance().addRequest(TheApplication.getReqFactory().getMegogoVideoUrlRequest(contentId), receiver, owner);
    }


    /**
     * getM3U8Bandwidths
     *
     */
    public static String getM3U8Bandwidths(String url, RequestResultReceiver receiver, Object owner) {
        // The playlist url is handed to the request unchanged; no format check happens here.
        GetM3U8BandwidthsRequest request = new GetM3U8BandwidthsRequest(url);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getProgramEvents
     *
     */
    public static String getProgramEvents(RequestResultReceiver receiver, Object owner) {
        GetProgramEventsRequest request = new GetProgramEventsRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getChannelList
     *
     */
    public static String getChannelList(long timeout, int retries, RequestResultReceiver receiver, Object owner, long updateInterval) {
        // One request object is built and, in the repeating branch, reused for every repeat that
        // RequestService schedules.
        GetChannelListRequest request = new GetChannelListRequest();

        // Chooses the mode. For example, updateInterval 5 takes the repeat branch with a null
        // requestId, while 0 or any negative value sends a single request. In both branches
        // timeout and retries are forwarded unchanged.
        if (updateInterval > 0) {
            return RequestService.getInstance().repeatRequest(request, null, updateInterval, receiver, timeout, retries, owner);
        } else {
            return RequestService.getInstance().addRequest(request, receiver, timeout, retries, owner);
        }
    }


    /**
     * getChannelServiceList
     *
     */
    public static String getChannelServiceList(RequestResultReceiver receiver, Object owner) {
        GetChannelServiceListRequest request = new GetChannelServiceListRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getMemberList
     *
     */
    public static String getMemberList(RequestResultReceiver receiver, Object owner) {
        GetMemberListRequest request = new GetMemberListRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getPvrList
     *
     */
    public static String getPvrList(RequestResultReceiver receiver, Object owner) {
        GetPvrListRequest request = new GetPvrListRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getTrialStartupCommand
     *
     */
    public static String getTrialStartupCommand(RequestResultReceiver receiver, Object owner) {
        // The local variable name differs from the class, but the flow is the same: one
        // GetTrialStartupCommand handed to addRequest with the caller's receiver and owner.
        GetTrialStartupCommand extendedGetStartup = new GetTrialStartupCommand();
        return RequestService.getInstance().addRequest(extendedGetStartup, receiver, owner);
    }


    /**
     * getAllServices
     *
     */
    public static String getAllServices(RequestResultReceiver receiver, Object owner) {
        GetAllServicesRequest request = new GetAllServicesRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * addBookmark
     *
     */
    public static String addBookmark(long contentId, Bookmark.ContentType contentType, long channelId, RequestResultReceiver receiver, Object owner) {
        // contentType and channelId travel with the content id inside the request. This method
        // itself touches no local bookmark state and only returns what addRequest returns.
        AddBookmarkRequest request = new AddBookmarkRequest(contentId, contentType, channelId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getProgramList
     *
     */
    public static String getProgramList(long channelId, long fromDate, long tillDate, RequestResultReceiver receiver, Object owner) {
        // fromDate and tillDate are passed through without any check. An inverted range or an
        // unknown channel is left to the request and the server.
        GetProgramListRequest request = new GetProgramListRequest(channelId, fromDate, tillDate);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getProgramListByIds
     *
     */
    public static String getProgramListByIds(List<Long> ids, RequestResultReceiver receiver, Object owner) {
        // The list reference is passed straight to the request constructor, not wrapped or copied
        // here.
        GetProgramListByIdsRequest request = new GetProgramListByIdsRequest(ids);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getNowNextPrograms
     *
     */
    public static String getNowNextPrograms(RequestResultReceiver receiver, Object owner) {
        GetNowNextProgramList request = new GetNowNextProgramList();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getCurrentPrograms
     *
     */
    public static String getCurrentPrograms(RequestResultReceiver receiver, Object owner) {
        GetCurrentProgramList request = new GetCurrentProgramList();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getCategoryList
     *
     */
    public static String getCategoryList(RequestResultReceiver receiver, Object owner) {
        GetCategoryListRequest request = new GetCategoryListRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * Pairs with removeServiceFromSubscription below. Both take only the service id and leave
     * every other detail to their request class.
     */
    public static String addServiceToSubscription(long serviceId, RequestResultReceiver receiver, Object owner) {
        AddServiceToSubscriptionRequest request = new AddServiceToSubscriptionRequest(serviceId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * removeServiceFromSubscription
     *
     */
    public static String removeServiceFromSubscription(long serviceId, RequestResultReceiver receiver, Object owner) {
        RemoveServiceFromSubscriptionRequest request = new RemoveServiceFromSubscriptionRequest(serviceId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * setLanguage
     *
     */
    public static String setLanguage(RequestResultReceiver receiver, Object owner) {
        // Passes null to the request constructor, so this entry point gives callers no way to
        // choose the language value themselves.
        SetLanguageRequest request = new SetLanguageRequest(null);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getHousehold
     *
     */
    public static String getHousehold(RequestResultReceiver receiver, Object owner) {
        GetHouseholdRequest request = new GetHouseholdRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Public long running methods
    // ------------------------------------------------------------------------

    /**
     * login
     * May be long running
     *
     */
    public static String login(Creds creds, boolean mayBeLongRunning, RequestResultReceiver receiver, long timeout, int retries, Object owner) {
        // Unlike most methods here, this forwards a caller-supplied timeout and retry count to
        // RequestService. mayBeLongRunning goes into the command itself rather than to the
        // service.
        LoginCommand loginCommand = new LoginCommand(creds, mayBeLongRunning);
        return RequestService.getInstance().addRequest(loginCommand, receiver, timeout, retries, owner);
    }

    /**
     * relogin
     * May be long running
     *
     */
    public static String relogin(Creds creds, ReloginCommand.Builder reloginBuilder, RequestResultReceiver receiver, long timeout, int retries, Object owner) {
        // The builder is passed to ReloginCommand untouched. However it was configured before this
        // call shapes the relogin.
        ReloginCommand reloginCommand = new ReloginCommand(creds, reloginBuilder);
        return RequestService.getInstance().addRequest(reloginCommand, receiver, timeout, retries, owner);
    }

    /**
     * logout
     * May be long running
     *
     */
    public static String logout(RequestResultReceiver receiver, long timeout, int retries, Object owner) {
        LogoutCommand logoutCommand = new LogoutCommand();
        // Logout takes no credentials. Only the timeout and retries from the caller tune how
        // RequestService runs it.
        return RequestService.getInstance().addRequest(logoutCommand, receiver, timeout, retries, owner);
    }

    // ------------------------------------------------------------------------
    // Public VOD methods
    // ------------------------------------------------------------------------

    /**
     * getContentCategories
     *
     */
    public static String getContentCategories(List<String> goodsIds, boolean mayBeLongRunning, RequestResultReceiver receiver, Object owner) {
        // mayBeLongRunning is stored in the request object. Yet addRequest is called here without
        // a timeout or retries, unlike login, so the service's own defaults apply.
        GetContentCategoryList request = new GetContentCategoryList(goodsIds, mayBeLongRunning);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getContentShortItems
     *
     */
    public static String getContentShortItems(List<Integer> goodIdList, List<String> categories, RequestResultReceiver receiver, Object owner) {
        // Passes -1 for both skip and take to the paged overload below. The request class decides
        // how those values are treated.
        return getContentShortItems(goodIdList, categories, -1, -1, receiver, owner);
    }


    /**
     * getContentShortItems
     *
     */
    public static String getContentShortItems(List<Integer> goodIdList, List<String> categories, int skip, int take, RequestResultReceiver receiver, Object owner) {
        // skip and take are forwarded unchanged. With skip 20 and take 10 the request is built
        // with exactly those two numbers, and no bounds are checked here.
        GetContentShortItemsRequest request = new GetContentShortItemsRequest(goodIdList, categories, skip, take);

        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getContentItemInfo
     *
     */
    public static String getContentItemInfo(long contentId, boolean updateBookmark, RequestResultReceiver receiver, Object owner) {
        // updateBookmark is only a flag carried by the request; this method does no bookmark work
        // of its own.
        GetContentItemInfoRequest request = new GetContentItemInfoRequest(contentId, updateBookmark);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * search
     *
     */
    public static String search(int groupId, String searchString, boolean saveInHistory, RequestResultReceiver receiver, Object owner) {
        // The SearchRequest.GROUP_ constants (0 to 4) are the named values for groupId, but any
        // int is accepted and forwarded. saveInHistory and the text go into the request unchanged.
        SearchRequest request = new SearchRequest(groupId, searchString, saveInHistory);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getSearchHistory
     *
     */
    public static String getSearchHistory(RequestResultReceiver receiver, Object owner) {
        GetSearchHistoryRequest request = new GetSearchHistoryRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Public History methods
    // ------------------------------------------------------------------------


    /**
     * getBalance
     *
     */
    public static String getBalance(RequestResultReceiver receiver, Object owner) {
        GetBalanceRequest request = new GetBalanceRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getOrderByYear
     *
     */
    public static String getOrderByYear(boolean includeCommitted, RequestResultReceiver receiver, Object owner) {
        // includeCommitted is forwarded as given; both values use the same request class.
        GetOrderByYearRequest request = new GetOrderByYearRequest(includeCommitted);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getOrderListByMonth
     *
     */
    public static String getOrderListByMonth(int month, RequestResultReceiver receiver, Object owner) {
        // month is forwarded without a range check, so any int, such as 0 or 13, reaches the
        // request.
        GetOrderListByMonthRequest request = new GetOrderListByMonthRequest(month);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

// ------------------------------------------------------------------------------------------------------
    // Public Series methods
    // ------------------------------------------------------------------------------------------------------


    /**
     * getSeasonsList
     *
     */
    public static String getSeasonsList(long contentId, RequestResultReceiver receiver, Object owner) {
        // Seasons, series list and single-season series all key on the same contentId. getSeries
        // differs only by also passing a season number.
        GetSeasonsListRequest request = new GetSeasonsListRequest(contentId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getSeriesList
     *
     */
    public static String getSeriesList(long contentId, RequestResultReceiver receiver, Object owner) {
        GetSeriesListRequest request = new GetSeriesListRequest(contentId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getSeries
     *
     */
    public static String getSeries(long contentId, int seasonNumber, RequestResultReceiver receiver, Object owner) {
        // Reuses GetSeriesListRequest with a season number, while getSeriesList uses its
        // constructor without one. The two calls differ only in that argument.
        GetSeriesListRequest request = new GetSeriesListRequest(contentId, seasonNumber);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * confirmOrderVod
     *
     */
    public static String confirmOrderVod(long orderId, long memberId, RequestResultReceiver receiver, Object owner) {
        // Both ids come from the caller, whereas commitOrderPvr and orderPvr read the member id
        // from MembersCache instead.
        ConfirmOrderVODRequest request = new ConfirmOrderVODRequest(orderId, memberId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * sendGcmToken
     *
     */
    public static String sendGcmToken(String token, long memberId, boolean isConnect, RequestResultReceiver receiver, Object owner) {
        // isConnect travels with the token and member id. The same method serves both values of
        // the flag, so connecting and disconnecting share one request class.
        GcmTokenRequest request = new GcmTokenRequest(token, memberId, isConnect);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * commitOrderPvr
     *
     */
    public static String commitOrderPvr(long pvrId, RequestResultReceiver receiver, Object owner) {
        // The member id is read from MembersCache at the moment of the call. It reflects whichever
        // main member the cache holds then, not one chosen by the caller.
        CommitOrderPvrRequest request = new CommitOrderPvrRequest(
                pvrId, MembersCache.getInstance().getMainMemberId());
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * orderPvr
     *
     */
    public static String orderPvr(long channelId, String pvrId, RequestResultReceiver receiver, Object owner) {
        // Like commitOrderPvr, this fills the member from MembersCache. pvrId is a String here,
        // while commitOrderPvr takes a long.
        OrderPvrRequest request = new OrderPvrRequest(channelId, MembersCache.getInstance().getMainMemberId(), pvrId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * getNews
     *
     */
    public static String getNews(long id, RequestResultReceiver receiver, Object owner) {
        GetNewsRequest request = new GetNewsRequest(id);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * rollbackOrderPvr
     *
     */
    public static String rollbackOrderPvr(long orderId, long memberId, RequestResultReceiver receiver, Object owner) {
        // Unlike commitOrderPvr, the caller supplies the member id. The reply is the plain result
        // string that RollbackOrderPvrRequest reads.
        RollbackOrderPvrRequest request = new RollbackOrderPvrRequest(orderId, memberId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * orderVod
     *
     */
    public static String orderVod(long goodId, long channelId, long serviceId, RequestResultReceiver receiver, Object owner) {
        // goodId, channelId and serviceId pass to the request in the same order they arrive.
        OrderVODRequest request = new OrderVODRequest(goodId, channelId, serviceId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * prepareEpisode
     *
     */
    public static String prepareEpisode(long goodId, RequestResultReceiver receiver, Object owner) {
        PrepareEpisodeCommand request = new PrepareEpisodeCommand(goodId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getOrderedVodList
     *
     */
    public static String getOrderedVodList(String orderType, RequestResultReceiver receiver, Object owner) {
        GetOrderedVODListRequest request = new GetOrderedVODListRequest(orderType);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getSubscribedSvodList
     *
     */
    public static String getSubscribedSvodList(RequestResultReceiver receiver, Object owner) {
        GetSubscribedSvodItemsRequest request = new GetSubscribedSvodItemsRequest();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getSvodItems
     *
     */
    public static String getSvodItems(long serviceId, RequestResultReceiver receiver, Object owner) {
        GetSVODItemsRequest request = new GetSVODItemsRequest(serviceId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * addProgramReminder
     *
     */
    public static String addProgramReminder(long programId, boolean showWarningIcon, RequestResultReceiver receiver, Object owner) {
        // Adding and cancelling a reminder take the same two arguments and differ only in the
        // request class used.
        AddProgramReminderRequest request = new AddProgramReminderRequest(programId, showWarningIcon);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * cancelProgramReminder
     *
     */
    public static String cancelProgramReminder(long programId, boolean showWarningIcon, RequestResultReceiver receiver, Object owner) {
        RemoveProgramReminderRequest request = new RemoveProgramReminderRequest(programId, showWarningIcon);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * setFavoriteChannel
     *
     */
    public static String setFavoriteChannel(long channelId, boolean isFavorite, RequestResultReceiver receiver, Object owner) {
        // isFavorite is sent as given, so the same call both sets and clears the favourite mark.
        SetFavoriteChannelRequest request = new SetFavoriteChannelRequest(channelId, isFavorite);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * setHiddenChannel
     *
     */
    public static String setHiddenChannel(long channelId, boolean isVisible, RequestResultReceiver receiver, Object owner) {
        // The boolean is passed unchanged to SetHiddenChannelRequest, with no inversion here.
        SetHiddenChannelRequest request = new SetHiddenChannelRequest(channelId, isVisible);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Channel Management methods
    // ------------------------------------------------------------------------


    /**
     * setChannelParentalRating
     *
     */
    public static String setChannelParentalRating(long channelId, int minAge, int position, RequestResultReceiver receiver, Object owner) {
        // minAge and position are forwarded untouched; no validation of the age or the position
        // happens in this method.
        SetChannelParentalRatingRequest request = new SetChannelParentalRatingRequest(channelId, minAge, position);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * setChannelNumber
     *
     */
    public static String setChannelNumber(long channelId, int newNumber, int currNumber, RequestResultReceiver receiver, Object owner) {
        // Both the new and the current number are sent, so a caller needs the channel's present
        // number before renumbering.
        SetChannelNumberRequest request = new SetChannelNumberRequest(channelId, newNumber, currNumber);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Public Member methods
    // ------------------------------------------------------------------------


    /**
     * addMember
     *
     */
    public static String addMember(String name, String password, double age, int memberType, RequestResultReceiver receiver, Object owner) {
        // age is a double and memberType an int code. Both pass straight to the request with the
        // name and password as received.
        AddMemberRequest request = new AddMemberRequest(name, password, age, memberType);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * editMember
     *
     */
    public static String editMember(long memberId, String name, String password, double age, int memberType, RequestResultReceiver receiver, Object owner) {
        // Takes the same fields as addMember plus the memberId of the member being changed.
        EditMemberRequest request = new EditMemberRequest(memberId, name, password, age, memberType);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * deleteMember
     *
     */
    public static String deleteMember(long memberId, RequestResultReceiver receiver, Object owner) {
        DelMemberRequest request = new DelMemberRequest(memberId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Public BSA methods
    // ------------------------------------------------------------------------


    /**
     * bsaReport
     *
     */
    public static String bsaReport(RequestResultReceiver receiver, Object owner) {
        // Takes no arguments; everything the report needs is gathered by BsaReportCommand itself.
        BsaReportCommand request = new BsaReportCommand();
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Public Local methods
    // ------------------------------------------------------------------------


    /**
     * pingStb
     *
     */
    public static String pingStb(String udpCast, RequestResultReceiver receiver, Object owner) {
        // A ping is an STB request with a null message. The cast methods below go through the same
        // sendToStb path with a factory-built message.
        return sendToStb(udpCast, null, receiver, owner);
    }


    /**
     * castLiveToStb
     *
     */
    public static String castLiveToStb(String udpCast, long channelId, long memberId, RequestResultReceiver receiver, Object owner) {
        // -1 fills the third slot, which carries a service id only in castSvodToStb. The media
        // type tells the factory what kind of id channelId is.
        String message = TheApplication.getReqFactory().createStbCastRequest(RequestFactory.StbCastMediaType.live, channelId, -1, memberId);
        return sendToStb(udpCast, message, receiver, owner);
    }


    /**
     * castVodToStb
     *
     */
    public static String castVodToStb(String udpCast, long goodId, long memberId, RequestResultReceiver receiver, Object owner) {
        // Same shape as castLiveToStb with the vod media type; goodId takes the id slot.
        String message = TheApplication.getReqFactory().createStbCastRequest(RequestFactory.StbCastMediaType.vod, goodId, -1, memberId);
        return sendToStb(udpCast, message, receiver, owner);
    }


    /**
     * castPvrToStb
     *
     */
    public static String castPvrToStb(String udpCast, long pvrId, long memberId, RequestResultReceiver receiver, Object owner) {
        String message = TheApplication.getReqFactory().createStbCastRequest(RequestFactory.StbCastMediaType.pvr, pvrId, -1, memberId);
        return sendToStb(udpCast, message, receiver, owner);
    }

    /**
     * castSvodToStb
     *
     */
    public static String castSvodToStb(String udpCast, long goodId, long serviceId, long memberId, RequestResultReceiver receiver, Object owner) {
        // The only cast that passes a real value in the third slot, the service id. The other
        // casts send -1 there.
        String message = TheApplication.getReqFactory().createStbCastRequest(RequestFactory.StbCastMediaType.svod, goodId, serviceId, memberId);
        return sendToStb(udpCast, message, receiver, owner);
    }


    /**
     * Shared by pingStb and every cast method. It wraps the udpCast target and the message (null
     * for a ping) in one StbRequest and queues it like any other request.
     */
    private static String sendToStb(String udpCast, String message, RequestResultReceiver receiver, Object owner) {
        StbRequest request = new StbRequest(udpCast, message);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * registerUser
     *
     */
    public static String registerUser(String login, String password, String email, ServiceModel.FeeType feeType, RequestResultReceiver receiver, Object owner) {
        // feeType is passed with the login, password and email unchanged; the command does the
        // registration work.
        RegisterUserCommand request = new RegisterUserCommand(login, password, email, feeType);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * changePassword
     *
     */
    public static String changePassword(String oldPassword, String newPassword, RequestResultReceiver receiver, Object owner) {
        PasswordChangeCommand request = new PasswordChangeCommand(oldPassword, newPassword);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    /**
     * getPVRLink
     *
     */
    public static String getPVRLink(long goodId, RequestResultReceiver receiver, Object owner) {
        // Passes a null memberId, which the Long parameter of the other overload allows and a
        // primitive long could not.
        return getPVRLink(goodId, null, receiver, owner);
    }

    /**
     * getPVRLink
     *
     */
    public static String getPVRLink(long goodId, Long memberId, RequestResultReceiver receiver, Object owner) {
        GetPVRLink request = new GetPVRLink(goodId, memberId);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }

    // ------------------------------------------------------------------------
    // Misc methods
    // ------------------------------------------------------------------------


    /**
     * getProgramById
     *
     */
    public static String getProgramById(long id, RequestResultReceiver receiver, Object owner) {
        GetProgramById request = new GetProgramById(id);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * sendUDP
     *
     */
    public static String sendUDP(String message, Object owner) {
        UdpMessage request = new UdpMessage(message);
        // Passes null as the receiver, so this call registers no result callback; only the
        // returned String comes back.
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    /**
     * sendUDPHello
     *
     */
    public static String sendUDPHello(Object owner) {
        UdpHelloMessage request = new UdpHelloMessage();
        // Same as sendUDP, but the message content is left to UdpHelloMessage rather than supplied
        // by the caller.
        return RequestService.getInstance().addRequest(request, null, owner);
    }


    /**
     * updateAccountByPhone
     *
     */
    public static String updateAccountByPhone(String phoneNumber, int price, RequestResultReceiver receiver, Object owner) {
        UpdateAccountByPhone request = new UpdateAccountByPhone(phoneNumber, price);
        return RequestService.getInstance().addRequest(request, receiver, owner);
    }


    /**
     * sendLog
     *
     */
    public static String sendLog(String uri, RequestResultReceiver receiver, Object owner) {
        // uri is handed to SendEmailLogCommand. sendLogToServer below takes no argument and uses
        // SendServerLogCommand instead.
        return RequestService.getInstance().addRequest(new SendEmailLogCommand(uri), receiver, owner);
    }

    public static String sendLogToServer(RequestResultReceiver receiver, Object owner) {
        return RequestService.getInstance().addRequest(new SendServerLogCommand(), receiver, owner);
    }

    // IVI Methods
    public static String getIviVideoUrl(String id, boolean onlyTrailer, RequestResultReceiver receiver, Object owner) {
        // Builds the command through IVICommand's static factory rather than a constructor;
        // setIviWatched does the same.
        return RequestService.getInstance().addRequest(IVICommand.getUrlCommand(id, onlyTrailer), receiver, owner);
    }

    public static String setIviWatched(IviWatchContext context, RequestResultReceiver receiver, Object owner) {
        return RequestService.getInstance().addRequest(IVICommand.setWatchCommand(context), receiver, owner);
    }

    public static String iviBandwidthRequest(long bandwidth, IviWatchContext context, Object owner) {
        IviBandwithLogRequest request = new IviBandwithLogRequest(bandwidth, context);
        // The IVI logging methods all pass a null receiver. They only send data and return what
        // addRequest returns.
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    public static String iviLoadRequest(long loadTime, long contentId, long duration, IviWatchContext context, Object owner) {
        // State 1 is used for load-time events. The fourth argument carries the load duration here,
        // while iviBufferingRequest fills the same slot with bufferingTime.
        IviLoadTimeLogRequest request = new IviLoadTimeLogRequest(loadTime, contentId, duration, 1, context);
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    public static String iviBufferingRequest(boolean started, long loadTime, long contentId, long bufferingTime, IviWatchContext context, Object owner) {
        // started true gives state 4 and false gives 2, so one method covers both values of the
        // flag. bufferingTime fills the slot that iviLoadRequest uses for duration.
        int bufferingState = started ? 4 : 2;
        IviLoadTimeLogRequest request = new IviLoadTimeLogRequest(loadTime, contentId, bufferingTime, bufferingState, context);
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    public static String iviTimeRequest(long watchedTime, long contentId, IviWatchContext context, Object owner) {
        // watchedTime and contentId go with the shared watch context, the same context object the
        // other IVI log methods take.
        IviTimeLogRequest request = new IviTimeLogRequest(watchedTime, contentId, context);
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    public static String iviErrorRequest(int errorCode, int errorDomain, IviWatchContext context, Object owner) {
        // errorCode and errorDomain are forwarded as ints without mapping or checking.
        IviErrorLogRequest request = new IviErrorLogRequest(errorCode, errorDomain, context);
        return RequestService.getInstance().addRequest(request, null, owner);
    }

    public static String getRecommendations(RequestResultReceiver receiver, Object owner) {
        GetRecommendationsCommand command = new GetRecommendationsCommand();
        return RequestService.getInstance().addRequest(command, receiver, owner);
    }

    public static String trackRecommends(TrackRecommends.Event event) {
        // Uses -1 as the content id for events raised without one.
        return trackRecommends(-1, event);
    }

    public static String trackRecommends(long contentId, TrackRecommends.Event event) {
        // Logging happens before the request is built, so the entry is written even if a later
        // step throws. A null event fails here on getName() before any request is made.
        Log.d(Log.CONTROLLER, "trackRecommends, contentId: ", Long.valueOf(contentId), ", event: ", event.getName());
        // The recommendations id is read from RecommendationsCache at call time and sent with the
        // event and content id.
        TrackRecommends command = new TrackRecommends(contentId, RecommendationsCache.getInstance().getId(), event);
        // Both receiver and owner are null here, so no caller-specific owner groups this request
        // and no result callback is registered.
        return RequestService.getInstance().addRequest(command, null, null);
    }
}
