// Stand-in for the app's servers (test/start-command backend): the remote domains file
// (DomainConfig's refresh, GET /domains_android.json).
package backend;

final class DomainsEndpoint implements Endpoint {
    private final Backend backend;

    DomainsEndpoint(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Request request) {
        return Reply.json(backend.domainsJson());
    }
}
