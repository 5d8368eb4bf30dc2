/*
 * Immutable value holder for id, typId, predmetId, soubor and url, with no null checks, so each
 * getter returns exactly what the constructor received.
 */
package cz.belralix.turistickeznamky.model;

public class ObrazekModel {
    private final long id;
    private final long predmetId;
    private final String soubor;
    private final long typId;
    private final String url;

    /**
     * The constructor order is id, typId, predmetId, which differs from the field declaration
     * order, so callers must pass typId second.
     */
    public ObrazekModel(long id, long typId, long predmetId, String soubor, String url) {
        this.id = id;
        this.typId = typId;
        this.predmetId = predmetId;
        this.soubor = soubor;
        this.url = url;
    }

    public long getId() {
        return this.id;
    }

    public long getPredmetId() {
        return this.predmetId;
    }

    public String getSoubor() {
        return this.soubor;
    }

    public long getTypId() {
        return this.typId;
    }

    public String getUrl() {
        return this.url;
    }
}
