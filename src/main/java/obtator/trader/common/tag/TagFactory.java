/*
 * Maps a key to a Tag; TagRegistry delegates each getTag here.
 */
package obtator.trader.common.tag;

public interface TagFactory {

    Tag createTag(String langTag);

}
