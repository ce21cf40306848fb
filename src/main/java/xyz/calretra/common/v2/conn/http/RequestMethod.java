package xyz.calretra.common.v2.conn.http;

public enum RequestMethod {
    GET, POST
}
