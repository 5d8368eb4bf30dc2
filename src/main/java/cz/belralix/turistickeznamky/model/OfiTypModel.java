/*
 * Immutable descriptor holding an id, a poradi value, resource ids and a map flag, plus two bit
 * masks, filters and orders, that usedFilter and usedOrder test against flags.
 */
package cz.belralix.turistickeznamky.model;

public class OfiTypModel {
    private final int id;
    private final int poradi;
    private final int nazevRes;
    private final boolean zobrazitNaMape;
    private final int zkratkaMapaRes;
    private final int filters;
    private final int orders;

    public OfiTypModel(int id, int poradi, int nazevRes, boolean zobrazitNaMape, int zkratkaMapaRes, int filters, int orders) {
        this.id = id;
        this.poradi = poradi;
        this.nazevRes = nazevRes;
        this.zobrazitNaMape = zobrazitNaMape;
        this.zkratkaMapaRes = zkratkaMapaRes;
        this.filters = filters;
        this.orders = orders;
    }

    public int getFilters() {
        return this.filters;
    }

    public int getId() {
        return this.id;
    }

    public int getNazevRes() {
        return this.nazevRes;
    }

    public int getOrders() {
        return this.orders;
    }

    public int getPoradi() {
        return this.poradi;
    }

    public int getZkratkaMapaRes() {
        return this.zkratkaMapaRes;
    }

    public boolean getZobrazitNaMape() {
        return this.zobrazitNaMape;
    }

    /**
     * Bitwise test against the filters mask: with filters = 6 (binary 110), usedFilter(2) gives 2
     * > 0, which is true, and usedFilter(8) gives 0, which is false. If several bits are passed,
     * any single overlapping bit makes the result true.
     */
    public boolean usedFilter(int filter) {
        return (filter & this.filters) > 0;
    }

    /**
     * Same bitwise test as usedFilter, applied to the orders mask.
     */
    public boolean usedOrder(int order) {
        return (order & this.orders) > 0;
    }
}
