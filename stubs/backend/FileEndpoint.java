// Stand-in for the app's servers (test/start-command backend): a service answering one data file
// (stores list: data/stores.json; collections list: data/collections.json).
package backend;

final class FileEndpoint implements Endpoint {
    private final Data data;
    private final String name;

    FileEndpoint(Data data, String name) {
        this.data = data;
        this.name = name;
    }

    @Override
    public Reply handle(Request request) {
        String text = data.text(name);
        return text == null ? Reply.notFound(request.path) : Reply.json(text.trim());
    }
}
