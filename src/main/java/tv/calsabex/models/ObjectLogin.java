package tv.calsabex.models;

/**
 * The login reply as CalsaBexTVApi.loginNow receives it; the same model as Login.
 */
public class ObjectLogin extends Login {
}
