package trial.mobile.trial.http;

/**
 * One named part of a multipart body.
 */
public final class FormPart<T> {
    public final String name;
    public final T value;

    public FormPart(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
