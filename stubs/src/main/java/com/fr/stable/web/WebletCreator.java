// Stands in for the reporting platform: a maker of weblets that a module registers.
package com.fr.stable.web;

public interface WebletCreator {
}
