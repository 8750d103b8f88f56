/*
 * Empty base interface; IToFrontAsGroupWindow extends it and declares all the members.
 */
package obtator.jclient;

public interface FrontWindow {}
