// Stand-in for the app's servers (test/start-command backend): one handler of the dispatcher.
package backend;

/** Answers the requests under one path prefix; Request.sub is the path after that prefix. */
interface Endpoint {
    Reply handle(Request request) throws Exception;
}
