package obtator.trader.common.url;

/**
 * Connection parameters that name the host set (cookbook mode) the connection uses.
 */
public interface ConnectionUrlSettings {

    CookbookMode getCookbookMode();
}
