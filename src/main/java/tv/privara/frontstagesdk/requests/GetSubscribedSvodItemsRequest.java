/*
 * Returns the result of a GetContentShortItemsRequest built with 0, run through the batch exec
 * helper, and adds no parameters or processing of its own.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import tv.privara.frontstagesdk.model.VODShortItemModel;

public class GetSubscribedSvodItemsRequest extends BaseBatchRequest<List<VODShortItemModel>> {

    public GetSubscribedSvodItemsRequest() {
        super();
    }

    @Override
    public List<VODShortItemModel> execute() throws Exception {
        return exec(new GetContentShortItemsRequest(0));
    }
}
