/*
 * Builds a chain of batchers, one per event model, kept in the list's original order, and sends
 * every log to the head of the chain, which passes on what it does not keep.
 */
package xyz.calretra.common;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.base.model.init.AnalyseEventModel;

public final class AnalyseLogRouter {

    private final LinkedList<AnalyseLogBatcher> batcherChain = new LinkedList<>();

    public AnalyseLogRouter(String appId, String sdkKey, String rollKey,
                            List<AnalyseEventModel> eventModelList,
                            AnalyseLogBatcher.BatchSendListener sendListener) {
        // Built from the last model backwards so each batcher can link to its successor
        Collections.reverse(eventModelList);

        // The caller's list is reversed in place and stays reversed. For models A, B, C the loop
        // visits C, B, A, so C is built first with no successor and each later batcher links to
        // the one built before it.
        AnalyseLogBatcher nextBatcher = null;
        for (AnalyseEventModel model : eventModelList) {
            AnalyseLogBatcher batcher = new AnalyseLogBatcher(appId, sdkKey, rollKey);

            batcher.setListener(sendListener);
            batcher.init(model);

            if (nextBatcher != null) {
                batcher.setNext(nextBatcher);
            }
            // Inserting at the front restores the original order: the chain becomes A, B, C with A
            // linked to B and B linked to C.
            batcherChain.add(0, batcher);
            nextBatcher = batcher;
        }
    }

    public void route(AnalyseSimpleLog event) {
        // With an empty model list every routed log is dropped.
        if (batcherChain != null && !batcherChain.isEmpty() && batcherChain.get(0) != null) {
            batcherChain.get(0).addLog(event);
        }
    }

}
