/*
 * Carries an application error as a runtime exception holding a domain (application, network,
 * server, auth or playback), an error code, an optional extra code, an HTTP status and lazily
 * built display text. The constructors derive the domain: an IOException cause means network, a
 * bare code is looked up in resource arrays of auth and network codes (otherwise server), and the
 * three-argument form also weighs connectivity and the HTTP status. Static factories cover common
 * cases, and server errors go through an optional process-wide ExceptionFactory. Setters return
 * this so they can be chained after construction. Display text comes from string resources named
 * after the code, with a generic fallback that embeds diagnostic details.
 */
package tv.privara.frontstagesdk.util;

import android.text.TextUtils;

import java.io.IOException;

import tv.privara.frontstagesdk.R;

public class ExceptionWithErrorCode extends RuntimeException {

   /**
    * The prefix and one of the two suffixes are joined around the code by makeId, so code 1001
    * gives the resource names "error_1001_title" and "error_1001_text".
    */
   protected static final String DEF_PREFIX = "error_";
   protected static final String TITLE_SUFFIX = "_title";
   protected static final String TEXT_SUFFIX = "_text";

   public static final int DOMAIN_APPLICATION = 0;
   public static final int DOMAIN_NETWORK     = 1;
   public static final int DOMAIN_SERVER      = 2;
   public static final int DOMAIN_AUTH        = 3;
   public static final int DOMAIN_PLAYBACK    = 4;

   /**
    * Marks a code, extra or HTTP status as unset; several methods compare against
    * Integer.MIN_VALUE directly, so the two must stay equal.
    */
   public static final int UNDEFINED = Integer.MIN_VALUE;

   /**
    * Shared by the whole process; when non-null, createServerError delegates to it instead of
    * using the plain constructor.
    */
   private static ExceptionFactory mExceptionFactory;

   private static final long serialVersionUID = 6053113036074540480L;

   private int mErrorDomain = DOMAIN_APPLICATION;
   private int mHttpStatusCode = UNDEFINED;
   private int mErrorExtra = UNDEFINED;
   private int mErrorCode = UNDEFINED;
   private String mErrorText;

   /**
    * Being transient, the cause is skipped by Java serialization, so a deserialized instance
    * reports a null original error.
    */
   private transient Throwable mOriginalError;

   /**
    * Loaded from resources on first use by isAuthError and isNetworkError; volatile so the
    * double-checked locking there publishes the loaded array to other threads.
    */
   private static volatile int AUTH_ERROS[];
   private static volatile int NET_ERROS[];

   public ExceptionWithErrorCode(Throwable cause) {
      setOriginalError(cause);
      // The error code stays UNDEFINED; only the domain is inferred, and any cause other than an
      // IOException leaves DOMAIN_APPLICATION.
      if (isNetworkException(cause)) mErrorDomain = DOMAIN_NETWORK;
   }

   public ExceptionWithErrorCode(int errorCode) {
      mErrorCode = errorCode;

      // Auth codes are tested first, so a code listed in both arrays counts as auth; a code in
      // neither array is treated as a server error.
      if (isAuthError(errorCode)) mErrorDomain = DOMAIN_AUTH;
      else if (isNetworkError(errorCode)) mErrorDomain = DOMAIN_NETWORK;
      else mErrorDomain = DOMAIN_SERVER;
   }

   public ExceptionWithErrorCode(Throwable cause, int httpStatusCode, boolean networkAvailable) {
      // this(cause) stores the cause and a preliminary domain, and the branches below overwrite
      // it: being offline wins over the cause type, and a non-IO cause with the network up ends as
      // an application error with no code.
      this(cause);

      if (!networkAvailable) {
         mErrorDomain = DOMAIN_NETWORK;
         mErrorCode = MiscHelper.getInt(R.integer.net_err_connectivity);
      } else if (isNetworkException(cause)) {
         mErrorDomain = DOMAIN_NETWORK;
         // Example: an IOException with status 403 maps to the proxy code, and any other status
         // maps to the generic bad-server code.
         if (httpStatusCode == 403)
            mErrorCode = MiscHelper.getInt(R.integer.net_err_server_bad_proxy);
         else mErrorCode = MiscHelper.getInt(R.integer.net_err_server_bad);
      } else {
         mErrorDomain = DOMAIN_APPLICATION;
      }
      // Stored in every branch, including the application-domain one.
      mHttpStatusCode = httpStatusCode;
   }

   public static void setExceptionFactory(ExceptionFactory exceptionFactory) {
      mExceptionFactory = exceptionFactory;
   }

   public static ExceptionWithErrorCode createAuthErrorBadCreds() {
      return new ExceptionWithErrorCode(MiscHelper.getInt(R.integer.auth_err_creds_bad));
   }

   public static ExceptionWithErrorCode createServerError(int errorCode) {
      return createServerError(errorCode, null);
   }

   public static ExceptionWithErrorCode createServerError(int errorCode, String message) {
      // The message reaches only the factory; without one it is dropped.
      if(mExceptionFactory != null) return mExceptionFactory.createServerError(errorCode, message);
      return new ExceptionWithErrorCode(errorCode);
   }

   public static ExceptionWithErrorCode createPlaybackError(int playbackErrorCode, Throwable t) {
      // Integer.MIN_VALUE equals UNDEFINED, so no extra code appears in toString.
      return createPlaybackError(playbackErrorCode, Integer.MIN_VALUE, t);
   }

   public static ExceptionWithErrorCode createPlaybackError(int playbackErrorCode, int playbackErrorExtra,
                                                            Throwable t) {
      // The domain is set after the constructor so it replaces the network domain that an
      // IOException cause would otherwise give.
      return new ExceptionWithErrorCode(t)
         .setErrorDomain(DOMAIN_PLAYBACK)
         .setErrorExtra(playbackErrorExtra)
         .setErrorCode(playbackErrorCode);
   }

   public static boolean isNetworkException(Throwable cause) {
      // Any IOException subclass counts, and a null cause does not.
      return cause instanceof IOException;
   }

   // -----------------------------------------------------------------
   // Initialization methods
   // -----------------------------------------------------------------

   public ExceptionWithErrorCode setErrorDomain(int errorDomain) {
      mErrorDomain = errorDomain;
      return this;
   }

   public ExceptionWithErrorCode setErrorCode(int errorCode) {
      mErrorCode = errorCode;
      return this;
   }

   public ExceptionWithErrorCode setErrorExtra(int errorExtra) {
      this.mErrorExtra = errorExtra;
      return this;
   }

   public ExceptionWithErrorCode setHttpStatusCode(int httpErrorCode) {
      mHttpStatusCode = httpErrorCode;
      return this;
   }

   public int getHttpStatusCode() {
      return mHttpStatusCode;
   }

   public ExceptionWithErrorCode setErrorText(String errorText) {
      this.mErrorText = errorText;
      return this;
   }

   // -----------------------------------------------------------------
   // Domains
   // -----------------------------------------------------------------

   public int getDomain() {
      return mErrorDomain;
   }

   // -----------------------------------------------------------------
   // Error properties
   // -----------------------------------------------------------------

   public int getErrorCode() {
      return mErrorCode;
   }

   public int getExtra() {
      return mErrorExtra;
   }

   public Throwable getOriginalError() {
      return mOriginalError;
   }

   public final boolean isHttpStatusCodeValid() {
      return mHttpStatusCode != Integer.MIN_VALUE;
   }

   public boolean isPlaybackError() {
      return mErrorDomain == DOMAIN_PLAYBACK;
   }

   public boolean isServerError() {
      return mErrorDomain == DOMAIN_SERVER;
   }

   public boolean isServerErrorMandatoryParamsMissed() {
      // The resource code is read on every call, and the check also requires the server domain.
      return isServerError() && mErrorCode == MiscHelper.getInt(R.integer.srv_err_mandatory_params_missed);
   }

   public boolean isServerErrorBadRequest() {
      return isServerError() && mErrorCode == MiscHelper.getInt(R.integer.srv_err_request_bad);
   }

   public boolean isNetworkError() {
      return mErrorDomain == DOMAIN_NETWORK;
   }

   public boolean isNetworkUnavailableError() {
      // Only the code is compared, so this holds in whatever domain carries the connectivity code.
      return mErrorCode == MiscHelper.getInt(R.integer.net_err_connectivity);
   }

   public boolean isAppError() {
      return mErrorDomain == DOMAIN_APPLICATION;
   }

   public boolean isAuthError() {
      return mErrorDomain == DOMAIN_AUTH;
   }

   private static boolean isAuthError(int errorCode) {
      // The volatile field is read once into a local; only when it is null is the lock taken and
      // the field checked again, so the array is loaded once even when threads race, and it is
      // then re-read. indexOf returning -1 means the code is not listed.
      int[] authErrors = AUTH_ERROS;
      if(AUTH_ERROS == null) {
         synchronized (ExceptionWithErrorCode.class) {
            if(AUTH_ERROS == null) {
               AUTH_ERROS = MiscHelper.getIntArray(R.array.auth_errors);
            }
         }
         authErrors = AUTH_ERROS;
      }
      return MiscHelper.indexOf(authErrors, errorCode) != -1;
   }

   private static boolean isNetworkError(int errorCode) {
      int[] netErrors = NET_ERROS;
      if(NET_ERROS == null) {
         synchronized (ExceptionWithErrorCode.class) {
            if(NET_ERROS == null) {
               NET_ERROS = MiscHelper.getIntArray(R.array.net_errors);
            }
         }
         netErrors = NET_ERROS;
      }
      return MiscHelper.indexOf(netErrors, errorCode) != -1;
   }

   // -----------------------------------------------------------------
   // Error descriptions
   // -----------------------------------------------------------------

   public String getErrorHeader() {
      return TextHelper.getFmtString(R.string.error_with_details_fmt, getErrorCode());
   }

   private static String buildDescription(String errorTitle, String errorText) {
      StringBuilder sb = new StringBuilder(errorTitle);
      sb.append('\n').append(errorText);
      return sb.toString();
   }

   public final String peekErrorText() {
      return mErrorText;
   }

   /**
    * Built once and cached in mErrorText, so later calls, peekErrorText and toString see the same
    * text, and text set through setErrorText is never replaced. With a code, the title and text
    * resources for that code are joined by a newline; without one, the generic unknown title with
    * HTTP and exception details is used.
    */
   public String getErrorText() {
      if (TextUtils.isEmpty(mErrorText)) {
         final boolean messageable = mErrorCode != Integer.MIN_VALUE;
         mErrorText = buildDescription(
               messageable? makeErrorText(mErrorCode, TITLE_SUFFIX) :
                           getUnknownErrorTitle(mHttpStatusCode, mOriginalError),
               messageable? makeErrorText(mErrorCode, TEXT_SUFFIX) : getUnknownErrorText());
      }
      return mErrorText;
   }

   // -----------------------------------------------------------------
   // Original error
   // -----------------------------------------------------------------

   public ExceptionWithErrorCode setOriginalError(Throwable t) {
      mOriginalError = t;
      return this;
   }

   // -----------------------------------------------------------------
   // java.lang.Object
   // -----------------------------------------------------------------

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ExceptionWithErrorCode that = (ExceptionWithErrorCode) o;

      // The cause and the text are left out, so two errors with the same domain, codes and status
      // are equal.
      return mErrorDomain == that.mErrorDomain &&
             mErrorCode == that.mErrorCode &&
             mErrorExtra == that.mErrorExtra &&
             mHttpStatusCode == that.mHttpStatusCode;
   }

   @Override
   public int hashCode() {
      // Mixes the same four fields that equals compares, keeping the two consistent.
      return 31 * (31 * (31 * mErrorDomain + mErrorCode) + mErrorExtra) + mHttpStatusCode;
   }

   @Override
   public String toString() {
      // Example: a network error caused by java.net.SocketTimeoutException with no code and status
      // 504 prints "ExceptionWithErrorCode[java.net.SocketTimeoutException|network:?|http:504]".
      StringBuilder sb = new StringBuilder(getClass().getSimpleName());
      final StringBuilder body = getBody();
      if (null != body) {
         sb.append('[').append(body).append(']');
      }
      return sb.toString();
   }

   private StringBuilder getBody() {
      StringBuilder sb = new StringBuilder(32);
      if (null != mOriginalError) sb.append(mOriginalError.getClass().getName());

      if (0 != sb.length()) sb.append('|');
      switch (mErrorDomain) {
         // The default branch handles DOMAIN_APPLICATION along with any unknown domain value.
         default:
            sb.append("app");
            break;
         case DOMAIN_NETWORK:
            sb.append("network");
            break;
         case DOMAIN_SERVER:
            sb.append("server");
            break;
         case DOMAIN_AUTH:
            sb.append("auth");
            break;
         case DOMAIN_PLAYBACK:
            sb.append("playback");
            break;
      }
      sb.append(':');
      if(getErrorCode() != Integer.MIN_VALUE) sb.append(getErrorCode());
      else sb.append('?');
      // The extra is joined with '_', the same separator makeId uses for its additional code.
      if(getExtra() != Integer.MIN_VALUE) sb.append('_').append(getExtra());
      if(getHttpStatusCode() != Integer.MIN_VALUE) sb.append("|http:").append(getHttpStatusCode());
      if(!TextUtils.isEmpty(mErrorText)) sb.append('|').append(mErrorText);
      return sb;
   }

   // -----------------------------------------------------------------
   // Helper methods
   // -----------------------------------------------------------------

   private static String getUnknownErrorTitle(int httpStatusCode, Throwable t) {
      StringBuilder sb = new StringBuilder(TextHelper.getString(R.string.error_unknown_title));

      StringBuilder exInfo = new StringBuilder();
      if (httpStatusCode != Integer.MIN_VALUE) exInfo.append("http:").append(httpStatusCode);
      if (t != null) {
         if (exInfo.length() > 0) exInfo.append(", ");
         final String message = t.getMessage();
         // Falls back to the class name when the cause has no message.
         exInfo.append(message != null ? message : t.getClass().getName());

         final StackTraceElement[] stackTraceElements = t.getStackTrace();
         if (null != stackTraceElements && stackTraceElements.length > 0) {
            exInfo.append(", ").append(stackTraceElements[0].getFileName()).append(":").
               append(stackTraceElements[0].getLineNumber());
         }
      }
      if (exInfo.length() > 0) sb.append('(').append(exInfo).append(')');

      return sb.toString();
   }

   private static String getUnknownErrorText() {
      return TextHelper.getString(R.string.error_unknown_text);
   }

   protected static String makeErrorText(int errorCode, String suffix) {
      // Decimal and without an additional code, so code -5 gives the resource name
      // "error_-5_title".
      return TextHelper.getString(makeId(errorCode, UNDEFINED, DEF_PREFIX, suffix, false));
   }

   /**
    * Example: makeId(255, 1, "x_", "_t", true) gives "x_ff_1_t", and with hex false it gives
    * "x_255_1_t"; an UNDEFINED additional code, empty prefix or empty suffix is left out.
    */
   public static String makeId(int mainCode, int additionalCode, String prefix,
                               String suffix, boolean hex) {
      StringBuilder sb = new StringBuilder(20);
      if (!TextUtils.isEmpty(prefix)) sb.append(prefix);
      if (hex) sb.append(Integer.toHexString(mainCode));
      else sb.append(mainCode);

      if (additionalCode != UNDEFINED) {
         sb.append('_');
         if (hex) sb.append(Integer.toHexString(additionalCode));
         else sb.append(additionalCode);
      }

      if (!TextUtils.isEmpty(suffix)) sb.append(suffix);
      return sb.toString();
   }

   /**
    * Installed with setExceptionFactory, so server errors can be built as a different class or use
    * the server's message.
    */
   public interface ExceptionFactory {
      ExceptionWithErrorCode createServerError(int srvErrorCode, String message);
   }
}
