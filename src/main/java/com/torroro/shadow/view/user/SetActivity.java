package com.torroro.shadow.view.user;

import androidx.appcompat.app.AppCompatActivity;

public class SetActivity extends AppCompatActivity {
}
