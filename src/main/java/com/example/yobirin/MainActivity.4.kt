package com.example.yobirin
