/*
 * Batch command that sends the analytics reports generated by Bs one at a time as gzip-compressed
 * JSON POSTs to the configured BSA URL. A single inner request object is reused for every report.
 * Each report's events are removed from Bs after it is sent or after a non-network failure.
 * Reports that hit network errors keep their events for a later run. cancel only logs, so this
 * command cannot be stopped through it.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;
import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.analytic.Bs;
import tv.privara.frontstagesdk.controller.analytic.BsReport;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;

public class BsaReportCommand extends BaseBatchRequest<Void>
{
    public static final String NAME = "BsaReport";

    public BsaReportCommand()
    {
        super(new Object[]{NAME});
    }

    @Override
    public void cancel()
    {
        // super.cancel is not called, so neither the batch nor its current child is cancelled.
        Log.trace(Log.REQUEST, "Skip");
    }

    @Override
    public Void execute() throws Exception
    {
        final List<BsReport> report = Bs.generateReport();

        // With no generated reports nothing is sent.
        if (report == null || report.isEmpty()) {
            return null;
        }

        // One request object is reused, and mReport is swapped in before each exec.
        final Request req = new Request();
        do
        {
            req.mReport = report.remove(0);
            try
            {
                exec(req);

                remove(req.mReport);
            }
            catch (ExceptionWithErrorCode ex)
            {
                // Network errors keep the report's events for a later run, while other coded
                // failures are dropped like successes. Any other exception type ends the loop and
                // propagates, leaving the remaining reports unsent.
                if (!ex.isNetworkError())
                {
                    Log.w(Log.REQUEST, ex);
                    remove(req.mReport);
                }
            }
        } while (!report.isEmpty());

        return null;
    }

    private static void remove(BsReport sent)
    {
        sent.clear();
        Bs.removeEvents(sent);
    }

    private final static class Request extends BaseHttpRequest<Void>
    {
		private BsReport mReport;

        public Request()
        {
	        addContentTypeHeader(JSON_CONTENT_TYPE_HEADER_VAL);
            // This header marks the POST body as gzip-compressed, matching what getBody produces.
            addHttpHeader(CONTENT_ENCODING_HEADER_NAME, GZIP_CONTENT_HEADER_VAL);
        }

        @Override
        public Method getHttpMethod()
        {
            return Method.POST;
        }

        @Override
        protected String getUrl() throws Exception
        {
	        // getUrl is overridden directly, so buildUrl is never called for this request.
	        return TheApplication.getConfigManager().getBsaApiUrl();
        }

        @Override
        public byte[] getBody()
        {
	        // The body is built from mReport when execute runs, so mReport must be set before
	        // exec.
	        byte[] body = mReport.getBytes();
	        byte[] compress = MiscHelper.compress(body);
	        Log.trace(Log.REQUEST, body != null ? body.length : 0, compress != null ? compress.length : 0);

	        return compress;
        }

        @Override
        protected Void processInputStream(final InputStream inputStream, long contentLength) throws Exception
        {
			// The response body is ignored, and success depends only on a 2xx status.
			return null;
		}
    }
}
