package trial.mobile.trial.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries ResultSearch's fetched details through the saved instance state.
 */
public class SerializableResult implements Serializable {
    public final HashMap<String, Object> map;

    public SerializableResult(HashMap<String, Object> map) {
        this.map = map;
    }
}
