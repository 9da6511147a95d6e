package cz.syrerio.app.parser;

/**
 * Turns section contents into an HTML page.
 */
public interface IParser {
    String parse();
}
