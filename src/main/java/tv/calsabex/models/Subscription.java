/*
 * Mutable record of one stored account, filled through setters with no checks. id has a setter but
 * no getter, so it can be written but not read back through this class.
 */
package tv.calsabex.models;

/**
 * A stored account of the "my subscriptions" list; subscriptionTerm is the expiry in epoch
 * seconds.
 */
public class Subscription {

    private int id;
    private String login;
    /**
     * Kept as the string it was given.
     */
    private String password;
    private String typeSubscription;
    /**
     * 0 until setSubscriptionTerm is called.
     */
    private long subscriptionTerm;

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTypeSubscription() {
        return typeSubscription;
    }

    public void setTypeSubscription(String typeSubscription) {
        this.typeSubscription = typeSubscription;
    }

    public long getSubscriptionTerm() {
        return subscriptionTerm;
    }

    public void setSubscriptionTerm(long subscriptionTerm) {
        this.subscriptionTerm = subscriptionTerm;
    }
}
