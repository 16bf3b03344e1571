package in.daldaza.businessrover.utilities;

import com.squareup.otto.Bus;

/**
 * The one Otto bus that the adapters post to and the screens register with. Otto's default Bus
 * only accepts calls on the main thread.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
