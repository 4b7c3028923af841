package com.ralrolia.telepathy.model;

public class LocationResponse {
}
