package xyz.calretra.common.analyse.model;

/** An event that reports carry by name. */
public interface IStringEventEnum {
    String getEventName();
}
