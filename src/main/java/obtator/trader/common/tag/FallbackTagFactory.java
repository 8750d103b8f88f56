/*
 * Creates a PlainTag for any key, without lookup, caching or Localizer.
 */
package obtator.trader.common.tag;

final class FallbackTagFactory implements TagFactory {

    @Override
    public Tag createTag(String langTag) {
        return new PlainTag(langTag);
    }

}
