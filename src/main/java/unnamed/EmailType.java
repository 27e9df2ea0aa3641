/*
 * Entity type named "EMAIL" whose values are built by wrapping the raw string in an EmailValue.
 */
package unnamed;

public class EmailType extends EntityType<EmailValue> {
    public EmailType() {
        super(EmailValue.class, "EMAIL");
    }

    @Override
    public EmailValue createValue(String value) {
        return new EmailValue(value);
    }
}
