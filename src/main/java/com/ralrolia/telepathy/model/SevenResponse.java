package com.ralrolia.telepathy.model;

public class SevenResponse {
}
