package xyz.calretra.common.analyse2.base.model;

/** An attention log: a message worth a look. */
public class AttentionLogModel {
    private final String content;

    public AttentionLogModel(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
